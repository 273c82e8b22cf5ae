/*
 * Captures a generic Java type at runtime so it can be carried around as a value. An anonymous
 * subclass supplies the type through its own type argument, or a Type or Class is passed in
 * directly. In both cases the type is canonicalized with Gson's internal type utilities. Its raw
 * class and hash code are then computed once in the constructor, and equality and printing
 * delegate to the same utilities.
 */
package app.reflect;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    final Type type;
    final Class<? super T> rawType;
    final int hash;

    /**
     * Used through an anonymous subclass, for example new TypeToken<Map<String,Integer>>(){},
     * which yields type Map<String,Integer> and raw type Map.
     */
    protected TypeToken() {
        this.type = superTypeArgument(this.getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    /**
     * Reads the first type argument from the subclass's direct generic superclass.
     */
    static Type superTypeArgument(Class<?> subclass) {
        Type superType = subclass.getGenericSuperclass();
        // A superclass that is a plain Class means the subclass gave no type argument, so there is
        // nothing to capture.
        if (superType instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        } else {
            return $Gson$Types.canonicalize(((ParameterizedType) superType).getActualTypeArguments()[0]);
        }
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    @Override
    public final boolean equals(Object o) {
        // Compares canonical types, not raw types, so List<String> and List<Integer> tokens are
        // not equal.
        return o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken) o).type);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }

    public static TypeToken<?> fromType(Type type) {
        return new TypeToken(type);
    }

    public static <T> TypeToken<T> fromClass(Class<T> type) {
        return new TypeToken(type);
    }

    TypeToken(Type type) {
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    public final Type getType() {
        return this.type;
    }
}
