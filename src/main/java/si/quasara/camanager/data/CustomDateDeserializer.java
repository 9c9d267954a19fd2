/*
 * Parses a JSON value into a java.util.Date. It reads the value as a tree node, takes its text and
 * parses it with a day-first pattern that includes milliseconds, for example "05.03.2021
 * 14:07:09.123".
 */
package si.quasara.camanager.data;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomDateDeserializer extends JsonDeserializer<Date> {

    /**
     * SimpleDateFormat is not thread-safe, so every deserializer call locks this shared instance.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");

    @Override
    public Date deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        ObjectCodec oc = jsonParser.getCodec();
        // Because the value is read as a tree, asText works for any scalar node, so a number would
        // also reach the parser in its text form.
        JsonNode node = oc.readTree(jsonParser);
        try {
            synchronized (format) {
                return format.parse(node.asText());
            }
        } catch (ParseException e) {
            // Text that does not match the pattern surfaces as an unchecked RuntimeException
            // wrapping the ParseException, not as a Jackson mapping error.
            throw new RuntimeException(e);
        }
    }
}
