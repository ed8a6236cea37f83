// Stand-in for Pixelmon's repackaged Configurate @Setting: marks a mapped field and optionally names its node key.
package info.pixelmon.repack.org.spongepowered.objectmapping.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Setting {

    /**
     * The node key; empty means the field name as written.
     */
    String value() default "";
}
