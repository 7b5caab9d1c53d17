/*
 * Registers the Kotlin synthetic view extensions for a project directly, without the stock
 * registrar's error, and passes the experimental option from the compiler configuration through as
 * a boolean.
 */
package fenvolor.build.kae;

import com.intellij.mock.MockProject;
import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/** Build-time only: registers the synthetic view extensions without the plugin's "no longer supported" error. */
public class SyntheticViewsRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        // An unset option yields null, and "true".equals(null) is false, so only an explicit
        // "true" enables experimental mode.
        String experimental = configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL());
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, "true".equals(experimental), project);
    }

    @Override
    public boolean getSupportsK2() {
        // Reports that this registrar does not support the K2 compiler.
        return false;
    }
}
