package cn.zalrabex.util.helper;

import cn.zalrabex.util.domain.ResponseWrapper;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Writes an array wrapper as a JSON array of its list, any other as its single DTO.
 */
@SuppressWarnings("rawtypes")
public class ResponseWrapperSerializer extends JsonSerializer<ResponseWrapper> {

    @Override
    public void serialize(ResponseWrapper value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        if (value.isArray()) {
            serializers.defaultSerializeValue(value.getList(), gen);
        } else {
            serializers.defaultSerializeValue(value.getDto(), gen);
        }
    }
}
