package com.galtaren.webapp.util;

import com.google.gson.Gson;
import com.squareup.tape.FileObjectQueue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Stores the upload queues' tasks in their queue files as UTF-8 JSON, so a task written by one run
 * of the app is read back by the next.
 */
public class GsonConverter<T> implements FileObjectQueue.Converter<T> {

    private final Gson mGson;
    private final Class<T> mType;

    public GsonConverter(Gson gson, Class<T> type) {
        mGson = gson;
        mType = type;
    }

    @Override
    public T from(byte[] bytes) throws IOException {
        return mGson.fromJson(new String(bytes, "UTF-8"), mType);
    }

    /**
     * The writer is flushed but not closed: the stream belongs to the queue.
     */
    @Override
    public void toStream(T object, OutputStream bytes) throws IOException {
        Writer writer = new OutputStreamWriter(bytes, "UTF-8");
        mGson.toJson(object, writer);
        writer.flush();
    }
}
