/*
 * Runs the service through a RESTEasy mock dispatcher, deploying CaManagerApplication with
 * security enabled, and checks the HTTP answers of upload, claim, metadata and test routes. Each
 * call installs a fake security context whose user holds exactly one role. Uploads go in as JSON
 * packs built from PKCS#12 test resources. Each test gets a fresh deployment, so packs stored in
 * one test never reach another.
 */
package si.quasara.camanager.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Principal;

import javax.ws.rs.core.SecurityContext;

import org.jboss.resteasy.core.ResteasyDeploymentImpl;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.jboss.resteasy.mock.MockHttpResponse;
import org.jboss.resteasy.spi.Dispatcher;
import org.jboss.resteasy.spi.ResteasyDeployment;
import org.junit.Before;
import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import si.quasara.camanager.data.CertPack;

/**
 * Calls the service as web.xml deploys it: CaManagerApplication with role based security.
 */
public class CaManagerWebServiceTest {

    /**
     * Builds request bodies and reads claimed packs back.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    private Dispatcher dispatcher;

    @Before
    public void deploy() {
        // A new application creates a new service instance and so an empty store.
        ResteasyDeployment deployment = new ResteasyDeploymentImpl();
        deployment.setApplication(new CaManagerApplication());
        // Enabled so that role checks apply, which errorAnswers relies on for its 403 answers.
        deployment.setSecurityEnabled(true);
        deployment.start();
        dispatcher = deployment.getDispatcher();
    }

    private MockHttpResponse call(MockHttpRequest request, final String role) {
        // Replaced on every call, so the role belongs only to this request. The principal name is
        // the role in lower case: ADMIN gives "admin", which testNamesTheSignedInUser expects.
        dispatcher.getDefaultContextObjects().put(SecurityContext.class, new SecurityContext() {
            public Principal getUserPrincipal() {
                return () -> role.toLowerCase();
            }

            public boolean isUserInRole(String name) {
                // Exact match, so the user is in no role but the one given.
                return role.equals(name);
            }

            public boolean isSecure() {
                return false;
            }

            public String getAuthenticationScheme() {
                return SecurityContext.BASIC_AUTH;
            }
        });
        MockHttpResponse response = new MockHttpResponse();
        dispatcher.invoke(request, response);
        return response;
    }

    private MockHttpResponse get(String uri, String role) throws Exception {
        return call(MockHttpRequest.get(uri), role);
    }

    private MockHttpResponse upload(MockHttpRequest request, byte[] certificate, String password) throws Exception {
        // The pack's bytes travel as base64 in the JSON body.
        request.contentType("application/json").content(mapper.writeValueAsBytes(new CertPack(certificate, password)));
        // Uploads are always sent with the ADMIN role.
        return call(request, "ADMIN");
    }

    private static byte[] pack(String name) throws Exception {
        // Reads a classpath resource, such as valid.p12 from the test resources.
        return Files.readAllBytes(Paths.get(CaManagerWebServiceTest.class.getResource("/" + name).toURI()));
    }

    @Test
    public void uploadThenClaim() throws Exception {
        byte[] valid = pack("valid.p12");
        assertEquals(200, upload(MockHttpRequest.put("/json/uploadCertificate/SI1"), valid, "secret").getStatus());
        // Right after upload the date is null; a fromDate of 2000 with no toDate takes in every
        // pack whose validTo is on or after that date.
        assertTrue(get("/json/metadata/expired?fromDate=01.01.2000", "TOPADMIN").getContentAsString()
                .contains("\"lastReportedDate\":null"));

        MockHttpResponse claimed = get("/json/claimCertificate/SI1", "ADMIN");
        assertEquals(200, claimed.getStatus());
        CertPack certPack = mapper.readValue(claimed.getContentAsString(), CertPack.class);
        assertArrayEquals(valid, certPack.getCertificate());
        assertEquals("secret", certPack.getPassword());
        // The claim above has stamped the last reported date.
        assertFalse(get("/json/metadata/expired?fromDate=01.01.2000", "TOPADMIN").getContentAsString()
                .contains("\"lastReportedDate\":null"));
    }

    @Test
    public void claimHandsOutOnlyANewerCertificate() throws Exception {
        upload(MockHttpRequest.put("/json/uploadCertificate/SI1"), pack("valid.p12"), "secret");
        String metaData = get("/json/metadata/expired?fromDate=01.01.2000", "TOPADMIN").getContentAsString();
        // 11 is the length of "validTo":" including its quotes, and the next 10 characters are the
        // dd.MM.yyyy day.
        String validToDay = metaData.substring(metaData.indexOf("\"validTo\":\"") + 11).substring(0, 10);

        // A 200 here means the held validTo is not before 02.01.2030 00:00.
        assertEquals(200, get("/json/claimCertificate2/SI1?existingCertificateValidTo=01.01.2030", "ADMIN").getStatus());
        // The held validTo falls within its own day, so it is before that day's end and the answer
        // is 204.
        assertEquals(204, get("/json/claimCertificate2/SI1?existingCertificateValidTo=" + validToDay, "ADMIN").getStatus());
        // With no date the check is skipped.
        assertEquals(200, get("/json/claimCertificate2/SI1", "ADMIN").getStatus());
    }

    @Test
    public void metadataListsExpiredCertificates() throws Exception {
        upload(MockHttpRequest.put("/json/uploadCertificate/VALID"), pack("valid.p12"), "secret");
        upload(MockHttpRequest.post("/json/uploadCertificateMc/EXPIRED"), pack("expired.p12"), "secret");

        // The plain metadata route lists packs whose validTo is already past, so only EXPIRED
        // shows.
        String expired = get("/json/metadata", "TOPADMIN").getContentAsString();
        assertTrue(expired.contains("\"taxNumber\":\"EXPIRED\",\"ownerInfo\":\"CN=Expired Owner,O=Quasara,C=SI\""));
        assertFalse(expired.contains("VALID\""));

        // This expects expired.p12's validTo to fall within 2020 to 2021 and valid.p12's to lie
        // beyond 01.01.2022.
        String between = get("/json/metadata/expired?fromDate=01.01.2020&toDate=01.01.2022", "TOPADMIN").getContentAsString();
        assertTrue(between.contains("EXPIRED") && !between.contains("\"VALID\""));
        String from = get("/json/metadata/expired?fromDate=01.01.2020", "TOPADMIN").getContentAsString();
        assertTrue(from.contains("\"EXPIRED\"") && from.contains("\"VALID\""));
    }

    @Test
    public void testNamesTheSignedInUser() throws Exception {
        assertEquals("CaManager web service answers to admin", get("/json/test", "ADMIN").getContentAsString());
    }

    @Test
    public void errorAnswers() throws Exception {
        // No pack is held for the id, so the service throws NotFoundException.
        assertEquals(404, get("/json/claimCertificate/NONE", "ADMIN").getStatus());
        // A wrong password makes the keystore fail to load.
        assertEquals(400, upload(MockHttpRequest.put("/json/uploadCertificate/SI1"), pack("valid.p12"), "wrong").getStatus());
        assertEquals(400, upload(MockHttpRequest.post("/json/uploadCertificateMc/SI1"), new byte[] {1, 2, 3}, "secret").getStatus());
        // Failed uploads store nothing.
        assertEquals(404, get("/json/claimCertificate/SI1", "ADMIN").getStatus());
        // The ISO date does not parse as a MyDate query parameter, and JAX-RS answers a failed
        // query parameter conversion with 404.
        assertEquals(404, get("/json/metadata/expired?toDate=2021-03-05", "TOPADMIN").getStatus());
        // Each route admits one role: metadata only TOPADMIN, test only ADMIN.
        assertEquals(403, get("/json/metadata", "ADMIN").getStatus());
        assertEquals(403, get("/json/test", "TOPADMIN").getStatus());
    }
}
