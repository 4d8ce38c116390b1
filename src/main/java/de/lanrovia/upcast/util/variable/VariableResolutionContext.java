package de.lanrovia.upcast.util.variable;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.sys.HostProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * The VariableResolutionContext defines the context that may be required to resolve a variable. For example, resolving
 * "app:" variables requires a suitable reference to an AppFacelessLayer, able to provide, for instance, the support
 * folder to resolve the "SupportFolder" realm. Similar references to ModuleBase and Pipeline are also available. This
 * context is provided to a VariableSubstitutor instance which performs the substitution. VariableResolver
 * instances may provide functions to do the actual value resolution based on the information from the corresponding VariableExpression
 * and this context.
 * 
 * @see VariableExpression
 * @see VariableSubstitutor
 * @see de.lanrovia.upcast.util.variable.resolver.VariableResolver
 */

public class VariableResolutionContext {
	private Pipeline pipeline = null;
	private AppFacelessLayer layer = null;
	private ModuleBase module = null;
	private Map map = null;
	private int counter = 0;

	public VariableResolutionContext(AppFacelessLayer _app, Pipeline _pipeline, ModuleBase _module) {
		this(_app, _pipeline, _module, null);
	}

	public VariableResolutionContext(AppFacelessLayer _app, Pipeline _pipeline, ModuleBase _module, Map _map) {
		layer = _app;
		pipeline = _pipeline;
		module = _module;
		// A null map is replaced by an empty one, so getMap() never returns null for contexts
		// built here. MapResolver depends on this.
		map = ((_map == null) ? (new HashMap()) : (_map));
	}

	public final AppFacelessLayer getLayer() {
		return layer;
	}

	public final Pipeline getPipeline() {
		return pipeline;
	}

	public final ModuleBase getModule() {
		return module;
	}

	public final Map getMap() {
		return map;
	}

	/**
	 * Relative include paths are resolved against this directory. It is the pipeline's base
	 * directory when a pipeline is present, otherwise the process's current directory.
	 */
	public final DiskFile getBaseDir() {
		if (getPipeline() != null) {
			return getPipeline().getBaseDir();
		}
		return new DiskFile(HostProperties.getCurrentDir());
	}
}
