package com.brarivan;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import org.junit.Test;

/** The app's generated R gives every resource of the given com.brarivan.R the id written there. */
public class RIdsTest {
    @Test
    public void generatedIdsMatchGivenOnes() throws Exception {
        for (Class<?> kind : R.class.getDeclaredClasses()) {
            Class<?> generated = Class.forName("jp.co.midetix.andconnectwi.R$" + kind.getSimpleName());
            for (Field f : kind.getFields()) {
                assertEquals(kind.getSimpleName() + "." + f.getName(), f.getInt(null), generated.getField(f.getName()).getInt(null));
            }
        }
    }
}
