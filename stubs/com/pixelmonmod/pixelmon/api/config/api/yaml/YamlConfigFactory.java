// Stand-in for Pixelmon's YAML config factory: builds a config instance from its @ConfigPath file, backed by Configurate.
package com.pixelmonmod.pixelmon.api.config.api.yaml;

import com.pixelmonmod.pixelmon.api.config.api.data.ConfigPath;

import info.pixelmon.repack.org.spongepowered.objectmapping.ConfigSerializable;
import info.pixelmon.repack.org.spongepowered.objectmapping.meta.Setting;

import io.leangen.geantyref.GenericTypeReflector;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.spongepowered.configurate.ConfigurateException;
import org.spongepowered.configurate.objectmapping.ObjectMapper;
import org.spongepowered.configurate.objectmapping.meta.NodeResolver;
import org.spongepowered.configurate.serialize.TypeSerializerCollection;
import org.spongepowered.configurate.util.NamingSchemes;
import org.spongepowered.configurate.yaml.NodeStyle;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

public final class YamlConfigFactory {

    /**
     * Maps only fields carrying the repack @Setting, keyed by its value or else the field name as
     * written.
     */
    static final ObjectMapper.Factory MAPPERS = ObjectMapper.factoryBuilder()
            .defaultNamingScheme(NamingSchemes.PASSTHROUGH)
            .addNodeResolver((name, element) -> {
                Setting setting = element.getAnnotation(Setting.class);
                if (setting == null) {
                    return NodeResolver.SKIP_FIELD;
                }
                String key = setting.value();
                // null hands the field on to the default resolvers, which use the field name.
                return key.isEmpty() ? null : node -> node.node(key);
            })
            .build();

    static final TypeSerializerCollection SERIALIZERS = TypeSerializerCollection.defaults().childBuilder()
            .register(type -> GenericTypeReflector.erase(type).isAnnotationPresent(ConfigSerializable.class),
                    MAPPERS.asTypeSerializer())
            .build();

    private YamlConfigFactory() {
    }

    /**
     * Runs the no-arg constructor, then replaces each field the file has a value for. A missing
     * file leaves the constructor's values; an unreadable or malformed one throws.
     */
    public static <T extends AbstractYamlConfig> T getInstance(Class<T> type) throws IOException {
        T instance;
        try {
            instance = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + type.getName(), e);
        }
        Path path = path(type);
        if (Files.exists(path)) {
            try {
                ((ObjectMapper.Mutable<T>) MAPPERS.get(type)).load(instance, loader(path).load());
            } catch (ConfigurateException e) {
                throw new IOException("Cannot load " + path + ": " + e.getMessage(), e);
            }
        }
        return instance;
    }

    static Path path(Class<?> type) {
        ConfigPath configPath = type.getAnnotation(ConfigPath.class);
        if (configPath == null) {
            throw new IllegalArgumentException(type.getName() + " has no @ConfigPath");
        }
        return Path.of(configPath.value());
    }

    /**
     * Block-style YAML. Implicit initialization is off so that a key the file lacks keeps the
     * constructor's value even when that value is null (otherwise Configurate puts an empty list
     * or map there).
     */
    static YamlConfigurationLoader loader(Path path) {
        return YamlConfigurationLoader.builder()
                .path(path)
                .nodeStyle(NodeStyle.BLOCK)
                .indent(2)
                .defaultOptions(options -> options.serializers(SERIALIZERS).implicitInitialization(false))
                .build();
    }
}
