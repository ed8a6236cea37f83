// Stand-in for Pixelmon's YAML config base class: saves the instance to its @ConfigPath file, backed by Configurate.
package com.pixelmonmod.pixelmon.api.config.api.yaml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.spongepowered.configurate.CommentedConfigurationNode;
import org.spongepowered.configurate.ConfigurateException;
import org.spongepowered.configurate.objectmapping.ObjectMapper;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

public abstract class AbstractYamlConfig {

    /**
     * Writes every @Setting field to the file, replacing it and creating its folders. I/O and
     * mapping failures surface as UncheckedIOException.
     */
    @SuppressWarnings("unchecked")
    public void save() {
        Path path = YamlConfigFactory.path(getClass());
        try {
            Path parent = path.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            YamlConfigurationLoader loader = YamlConfigFactory.loader(path);
            CommentedConfigurationNode node = loader.createNode();
            ((ObjectMapper<AbstractYamlConfig>) YamlConfigFactory.MAPPERS.get(getClass())).save(this, node);
            loader.save(node);
        } catch (ConfigurateException e) {
            throw new UncheckedIOException(new IOException("Cannot save " + path + ": " + e.getMessage(), e));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
