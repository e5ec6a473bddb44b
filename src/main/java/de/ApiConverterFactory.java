/*
 * Supplies JSON converters backed by one shared gson object. For any requested type, both methods
 * get an a8.c0_2 from gson.h keyed on that type; a wraps it in a JsonRequestBodyConverter, while b
 * hands it with gson to n1.e_2.
 */
package de;

import a8.j_2;

import ce.a0_2;
import ce.f_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import n1.e_2;

import xc.c0_2;
import xc.e0_2;

public final class ApiConverterFactory extends f_2.a_2 {

    public final j_2 gson;

    public ApiConverterFactory(j_2 gson) {
        this.gson = gson;
    }

    @Override
    public f_2<?, c0_2> a(Type type, Annotation[] parameterAnnotations,
                                                        Annotation[] methodAnnotations, a0_2 retrofit) {
        a8.c0_2 adapter = gson.h(new e8.a_2<>(type));
        return new JsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public f_2<e0_2, ?> b(Type type, Annotation[] annotations, a0_2 retrofit) {
        a8.c0_2 adapter = gson.h(new e8.a_2<>(type));
        return new e_2(gson, adapter);
    }
}
