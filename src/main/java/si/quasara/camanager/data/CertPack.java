package si.quasara.camanager.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A PKCS#12 keystore that holds a certificate with its private key, and the keystore's password.
 * Jackson maps the fields directly and writes the keystore bytes as base64.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CertPack {

    /**
     * Jackson writes these bytes as base64 and reads base64 back into them. They are the raw
     * PKCS#12 keystore that the service opens with password.
     */
    private byte[] certificate;
    private String password;

    /**
     * Jackson needs this no-argument constructor. It then fills the fields directly, because
     * getters and setters are hidden from it.
     */
    public CertPack() {
    }

    public CertPack(byte[] certificate, String password) {
        this.certificate = certificate;
        this.password = password;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
