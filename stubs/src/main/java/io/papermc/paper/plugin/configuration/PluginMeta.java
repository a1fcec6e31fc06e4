// Stand-in for the Paper server API: what plugin.yml says of a plug-in.
package io.papermc.paper.plugin.configuration;

import java.util.List;

public record PluginMeta(String getName, String getMainClass, String getVersion, List<String> getAuthors) {
}
