/*
 * Receives activity results the hosting activity forwards to registered fragments.
 */
package gov.ca.dmv.abstracts;

import android.content.Intent;

public interface IObservesOnActivityResult {
    void obsOnActivityResult(int requestCode, int resultCode, Intent data);
}
