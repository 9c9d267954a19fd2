/*
 * Writes a Joda LocalTime as a JSON string in the "HH:mm:ss.SSS" pattern, which is the same
 * pattern CustomLocalTimeDeserializer reads, so a value such as 14:07:09.123 survives a round
 * trip.
 */
package si.quasara.camanager.data;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CustomLocalTimeSerializer extends JsonSerializer<LocalTime> {

    private static DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm:ss.SSS");

    @Override
    public void serialize(LocalTime value, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
        // The pattern always prints three fractional digits, so 9 ms becomes ".009".
        jsonGenerator.writeString(formatter.print(value));
    }
}
