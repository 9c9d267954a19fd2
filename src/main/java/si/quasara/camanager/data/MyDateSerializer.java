/*
 * Writes the wrapped Date through the generator's codec, so the output follows the mapper's Date
 * settings rather than MyDate's "dd.MM.yyyy" text.
 */
package si.quasara.camanager.data;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class MyDateSerializer extends JsonSerializer<MyDate> {

    @Override
    public void serialize(MyDate date, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
        jsonGenerator.writeObject(date.toJavaDate());
    }
}
