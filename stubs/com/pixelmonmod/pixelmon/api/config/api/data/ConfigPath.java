// Stand-in for Pixelmon's @ConfigPath: names a config class's YAML file, relative to the working directory.
package com.pixelmonmod.pixelmon.api.config.api.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConfigPath {

    String value();
}
