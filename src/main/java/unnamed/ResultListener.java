/*
 * Callback interface that receives an integer status code and a Bundle result.
 */
package unnamed;

import android.os.Bundle;

public interface ResultListener {

      void onStatus(int responseCode);

      void onResult(Bundle result);
}
