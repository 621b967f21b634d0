/*
 * Abstract base class that passes null to its BaseNativeObject superclass constructor and
 * implements ListenerContract.
 */
package unnamed;

public abstract class AbstractProtoBase extends BaseNativeObject implements ListenerContract {
   protected AbstractProtoBase() {
      super(null);
   }

   public static final int kind = 0;
}
