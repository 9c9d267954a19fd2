package si.quasara.camanager.data;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a Date as text such as "05.03.2021 14:07:09.250" in the JVM default time zone, which
 * CustomDateDeserializer reads back.
 */
public class CustomDateSerializer extends JsonSerializer<Date> {

    /**
     * The pattern must stay in step with CustomDateDeserializer. The tests compare this exact
     * text, milliseconds included.
     */
    @Override
    public void serialize(Date value, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
        // A new format each call, as SimpleDateFormat is not thread-safe.
        jsonGenerator.writeString(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS").format(value));
    }
}
