package si.quasara.camanager.service;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import si.quasara.camanager.data.CertPack;
import si.quasara.camanager.data.ExpiredMetaData;
import si.quasara.camanager.data.MyDate;

/**
 * All methods exchange JSON. Access is limited by role, with ADMIN for certificate operations and
 * TOPADMIN for metadata.
 */
@Path("/json")
@Produces({"application/json"})
@Consumes({"application/json"})
public interface CaManagerWebService {

    /**
     * Claim a certificate for the specified tax id.
     *
     * @param vatId that will be used for the certificate
     * @return a certificate pack
     * @deprecated
     */
    @Deprecated
    @RolesAllowed("ADMIN")
    @GET
    @Path("/claimCertificate/{vatId}")
    CertPack claimCertificate(@PathParam("vatId") String vatId);


    /**
     * Claim a certificate for the specified tax id.
     *
     * @param vatId that will be used for the certificate
     * @param existingCertificateValidTo validity end of the existing certificate
     * @return a certificate pack
     */
    @RolesAllowed("ADMIN")
    @GET
    @Path("/claimCertificate2/{vatId}")
    CertPack claimCertificate(@PathParam("vatId") String vatId, @QueryParam("existingCertificateValidTo") MyDate existingCertificateValidTo);

    /**
     * Upload a certificate for the specified tax id.
     *
     * @param certPack the certificate pack to upload
     * @return a certificate pack
     */
    @RolesAllowed("ADMIN")
    @PUT
    @Path("/uploadCertificate/{vatId}")
    CertPack uploadCertificate(@PathParam("vatId") String vatId, CertPack certPack);


    /**
     * Upload a certificate for the specified tax id.
     *
     * @param certPack the certificate pack to upload
     * @return a certificate pack
     */
    @RolesAllowed("ADMIN")
    @POST
    @Path("/uploadCertificateMc/{vatId}")
    CertPack uploadCertificateMc(@PathParam("vatId") String vatId, CertPack certPack);

    /**
     * Provide list of expired certificates
     *
     * @param fromDate selects the expiration date after this date
     * @param toDate selects the expiration date before this date
     * @return a list of expired certificates
     */
    @RolesAllowed("TOPADMIN")
    @GET
    @Path("/metadata/expired")
    List<ExpiredMetaData> getExpiredBetween(@QueryParam("fromDate") MyDate fromDate, @QueryParam("toDate") MyDate toDate);

    /**
     * Provide list of expired certificates
     *
     * @return a list of expired certificates
     */
    @RolesAllowed("TOPADMIN")
    @GET
    @Path("/metadata")
    List<ExpiredMetaData> getExpired();

    @RolesAllowed("ADMIN")
    @GET
    @Path("/test")
    String test();

}
