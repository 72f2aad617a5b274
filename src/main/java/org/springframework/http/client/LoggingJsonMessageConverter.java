package org.springframework.http.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.FileCopyUtils;

import hu.drabezo.kreszteszt.utils.KTHelper;

/**
 * The app's JSON converter: Jackson 2, with each body it reads or writes logged.
 */
public class LoggingJsonMessageConverter extends MappingJackson2HttpMessageConverter {
    private static final String TAG = "LoggingJsonMessageConverter";

    @Override
    protected Object readInternal(Class<?> clazz, final HttpInputMessage inputMessage) throws IOException {
        final byte[] body = FileCopyUtils.copyToByteArray(inputMessage.getBody());
        KTHelper.log(TAG, "read: " + new String(body, "UTF-8"));
        return super.readInternal(clazz, new HttpInputMessage() {
            @Override
            public InputStream getBody() {
                return new ByteArrayInputStream(body);
            }

            @Override
            public HttpHeaders getHeaders() {
                return inputMessage.getHeaders();
            }
        });
    }

    @Override
    protected void writeInternal(Object object, HttpOutputMessage outputMessage) throws IOException {
        KTHelper.log(TAG, "write: " + getObjectMapper().writeValueAsString(object));
        super.writeInternal(object, outputMessage);
    }
}
