/*
 * Actions as template methods: run is final and passes the arguments unchanged to execute.
 */
package tc.tangcha.library.core.base;

/**
 * An action the engine runs by id. Subclasses do their work in execute; the registry calls run.
 */
public abstract class ApiBase {
	protected abstract void execute(Object... params);

	public final void run(Object... params) {
		execute(params);
	}
}
