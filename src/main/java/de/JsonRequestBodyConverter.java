/*
 * Turns a value into a JSON request body. The adapter writes the value through the writer that
 * gson.k builds over a UTF-8 OutputStreamWriter feeding buffer, and the buffer's content is then
 * paired with the fixed application/json media type.
 */
package de;

import a8.c0_2;
import a8.j_2;

import ce.f_2;

import f8.c_2;

import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import ld.e_2;
import ld.i_2;

import xc.x_2;

import yc.d_2;

public final class JsonRequestBodyConverter<T> implements f_2 {
    public static final x_2 MEDIA_TYPE = x_2.b("application/json; charset=UTF-8");
    public static final Charset UTF8 = Charset.forName("UTF-8");

    public final j_2 gson;
    public final c0_2<T> adapter;

    public JsonRequestBodyConverter(j_2 gson, c0_2<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public Object b(Object value) {

        e_2 buffer = new e_2();
        OutputStreamWriter writer = new OutputStreamWriter(new ld.f_2(buffer), UTF8);
        c_2 jsonWriter = gson.k(writer);

        adapter.b(jsonWriter, (T) value);

        // Closing comes before buffer.y(), so the content is read only once writing has finished.
        jsonWriter.close();

        i_2 content = buffer.y();
        return new d_2(MEDIA_TYPE, content);
    }
}
