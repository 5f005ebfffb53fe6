/*
 * Stand-in for the Wear support library's ComplicationManager: the watch hands it to a provider to
 * take its data, so here the start and the tests implement it.
 */
package android.support.wearable.complications;

public interface ComplicationManager {
    void updateComplicationData(int complicationId, ComplicationData data);

    void noUpdateRequired(int complicationId);
}
