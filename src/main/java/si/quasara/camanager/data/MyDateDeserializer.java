/*
 * Reads the JSON value with the parser's own Date handling and wraps the result. Accepted input is
 * therefore whatever the mapper accepts for java.util.Date, not "dd.MM.yyyy".
 */
package si.quasara.camanager.data;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Date;

public class MyDateDeserializer extends JsonDeserializer<MyDate> {

    @Override
    public MyDate deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        Date value = jsonParser.readValueAs(Date.class);
        // A null Date gives null instead of a MyDate wrapping null.
        return value == null ? null : new MyDate(value);
    }
}
