/*
 * Stores uploaded certificate packs in a map keyed by tax id and answers claims and expiry queries
 * from it. An upload opens the PKCS#12 keystore, takes its first X.509 certificate and builds
 * metadata from the subject name and validity dates. Each later upload for the same id replaces
 * both the pack and its metadata. A claim returns the stored pack and stamps the metadata's last
 * reported date. The expiry queries filter every held metadata entry by its validTo.
 */
package si.quasara.camanager.service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

import si.quasara.camanager.data.CertPack;
import si.quasara.camanager.data.DateTimeInterval;
import si.quasara.camanager.data.ExpiredMetaData;
import si.quasara.camanager.data.MyDate;

/**
 * Holds, per tax id, the last uploaded certificate pack and its metadata, in memory for the life
 * of the server.
 */
public class CaManagerWebServiceImpl implements CaManagerWebService {

    /**
     * Pairs a pack with its metadata so a single map put replaces both together, and readers never
     * see a pack matched with another upload's metadata.
     */
    private static class Held {
        private final CertPack certPack;
        private final ExpiredMetaData metaData;

        private Held(CertPack certPack, ExpiredMetaData metaData) {
            this.certPack = certPack;
            this.metaData = metaData;
        }
    }

    /**
     * CaManagerApplication serves one instance to all requests, so uploads and claims can touch
     * this map at the same time.
     */
    private final Map<String, Held> held = new ConcurrentHashMap<>();

    /**
     * Filled by the JAX-RS runtime and read only by test().
     */
    @Context
    private SecurityContext securityContext;

    @Override
    public CertPack claimCertificate(String vatId) {
        // With no date the validity check is skipped, so any held pack is returned.
        return claimCertificate(vatId, null);
    }

    /**
     * Answers null, which JAX-RS sends as 204 No Content, when the held certificate's validity
     * does not go past the end of the day of existingCertificateValidTo.
     */
    @Override
    public CertPack claimCertificate(String vatId, MyDate existingCertificateValidTo) {
        Held pack = held.get(vatId);
        if (pack == null) {
            throw new NotFoundException("No certificate pack for " + vatId);
        }
        // Stamped before the validity check, so a claim that answers null still counts as a
        // report.
        pack.metaData.setLastReportedDate(new Date());
        if (existingCertificateValidTo != null) {
            // Worked example: for 05.03.2021 (midnight in the default zone) the bound is
            // 06.03.2021 00:00. A held validTo of 05.03.2021 23:00 is before it and gives null,
            // while 06.03.2021 00:00 is not before it and returns the pack.
            Calendar endOfDay = Calendar.getInstance();
            endOfDay.setTime(existingCertificateValidTo.toJavaDate());
            endOfDay.add(Calendar.DAY_OF_MONTH, 1);
            if (pack.metaData.getValidTo().before(endOfDay.getTime())) {
                return null;
            }
        }
        return pack.certPack;
    }

    @Override
    public CertPack uploadCertificate(String vatId, CertPack certPack) {
        // Null when the pack, its bytes or its password is missing, or when the keystore fails to
        // load.
        X509Certificate certificate = findCertificate(certPack);
        if (certificate == null) {
            throw new BadRequestException("The certificate pack does not open");
        }
        // The last-reported date starts null until the first claim. getName() gives the
        // comma-separated form, such as "CN=Expired Owner,O=Quasara,C=SI".
        ExpiredMetaData metaData = new ExpiredMetaData(vatId, certificate.getSubjectX500Principal().getName(),
                certificate.getNotBefore(), certificate.getNotAfter(), null);
        // The answer echoes the request's pack unchanged.
        held.put(vatId, new Held(certPack, metaData));
        return certPack;
    }

    @Override
    public CertPack uploadCertificateMc(String vatId, CertPack certPack) {
        // Same behaviour under a second route.
        return uploadCertificate(vatId, certPack);
    }

    /**
     * The first X.509 certificate in the pack's PKCS#12 keystore, or null when it does not open.
     */
    private static X509Certificate findCertificate(CertPack certPack) {
        if (certPack == null || certPack.getCertificate() == null || certPack.getPassword() == null) {
            return null;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // A wrong password or bytes that are not PKCS#12 make load throw, which is caught
            // below and ends as null.
            keyStore.load(new ByteArrayInputStream(certPack.getCertificate()), certPack.getPassword().toCharArray());
            // Aliases are tried in the keystore's enumeration order, and the first X.509 entry
            // wins.
            for (String alias : Collections.list(keyStore.aliases())) {
                Certificate certificate = keyStore.getCertificate(alias);
                if (certificate instanceof X509Certificate) {
                    return (X509Certificate) certificate;
                }
            }
        } catch (GeneralSecurityException | IOException e) {
            // Falls through: the pack does not open.
        }
        return null;
    }

    @Override
    public List<ExpiredMetaData> getExpiredBetween(MyDate fromDate, MyDate toDate) {
        // A missing date becomes an open end of the interval.
        return validToWithin(new DateTimeInterval(fromDate == null ? null : fromDate.toJavaDate(),
                toDate == null ? null : toDate.toJavaDate()));
    }

    @Override
    public List<ExpiredMetaData> getExpired() {
        // No lower bound, and the upper bound is the moment of the call.
        return validToWithin(new DateTimeInterval(null, new Date()));
    }

    private List<ExpiredMetaData> validToWithin(DateTimeInterval interval) {
        List<ExpiredMetaData> result = new ArrayList<>();
        // The list holds the same metadata objects as the map, so later claims change what it
        // refers to.
        for (Held pack : held.values()) {
            if (interval.contains(pack.metaData.getValidTo())) {
                result.add(pack.metaData);
            }
        }
        return result;
    }

    @Override
    public String test() {
        return "CaManager web service answers to " + securityContext.getUserPrincipal().getName();
    }
}
