/*
 * Carries a tax number, owner text and three dates for one record of the kind that the service's
 * expired-certificate queries return as lists. Jackson reads and writes only the fields and skips
 * unknown properties. Each date goes through CustomDateSerializer on output and
 * CustomDateDeserializer on input, so incoming dates must be text like "05.03.2021 14:07:09.123".
 */
package si.quasara.camanager.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

/**
 * Field visibility is ANY and accessor visibility is NONE, so JSON property names come from the
 * field names. Renaming a field therefore changes the wire format even if the getters keep their
 * names.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpiredMetaData {

    private String taxNumber;
    private String ownerInfo;

    /**
     * Input text that does not match the deserializer's day-first pattern with milliseconds fails
     * the whole object with a RuntimeException.
     */
    @JsonSerialize(using = CustomDateSerializer.class)
    @JsonDeserialize(using = CustomDateDeserializer.class)
    private Date validFrom;

    @JsonSerialize(using = CustomDateSerializer.class)
    @JsonDeserialize(using = CustomDateDeserializer.class)
    private Date validTo;

    @JsonSerialize(using = CustomDateSerializer.class)
    @JsonDeserialize(using = CustomDateDeserializer.class)
    private Date lastReportedDate;

    public ExpiredMetaData() {
    }

    public ExpiredMetaData(String taxNumber, String ownerInfo, Date validFrom, Date validTo, Date lastReportedDate) {
        this.taxNumber = taxNumber;
        this.ownerInfo = ownerInfo;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.lastReportedDate = lastReportedDate;
    }

    public String getTaxNumber() {
        return taxNumber;
    }

    public void setTaxNumber(String taxNumber) {
        this.taxNumber = taxNumber;
    }

    public String getOwnerInfo() {
        return ownerInfo;
    }

    public void setOwnerInfo(String ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }

    public Date getLastReportedDate() {
        return lastReportedDate;
    }

    public void setLastReportedDate(Date lastReportedDate) {
        this.lastReportedDate = lastReportedDate;
    }
}
