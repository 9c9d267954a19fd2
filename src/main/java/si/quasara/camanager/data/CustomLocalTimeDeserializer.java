/*
 * Reads a JSON value as a tree node and parses its text into a Joda LocalTime with hours, minutes,
 * seconds and milliseconds, for example "14:07:09.123".
 */
package si.quasara.camanager.data;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CustomLocalTimeDeserializer extends JsonDeserializer<LocalTime> {

    /**
     * Joda formatters are immutable and thread-safe, so this shared instance needs no lock.
     */
    private static DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm:ss.SSS");

    @Override
    public LocalTime deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        ObjectCodec oc = jsonParser.getCodec();

        JsonNode node = oc.readTree(jsonParser);
        // Text that does not fit the pattern makes parse throw IllegalArgumentException.
        return LocalTime.parse(node.asText(), formatter);
    }
}
