/*
 * A frame parser calls exactly one of these per frame it routes, passing the payload as an int
 * array; implementers decide what each payload means.
 */
package com.talvivan.rcp;

/**
 * Callbacks for received frames, one per response or notification kind. Payload elements are
 * sign-extended bytes, so mask them with 0xFF.
 */
public interface iRcpEvent {
    void onSuccessReceived(int[] payload);

    void onAuthenticat(int[] payload);

    void onBeepStateReceived(int[] payload);

    void onTestFerPacketReceived(int[] payload);

    void onTxPowerLevelReceived(int[] payload);

    void onTempReceived(int[] payload);

    void onRssiReceived(int[] payload);

    void onRegistryItemReceived(int[] payload);

    void onAdcReceived(int[] payload);

    void onFailureReceived(int[] payload);

    void onReaderInfoReceived(int[] payload);

    void onRegionReceived(int[] payload);

    void onResetReceived(int[] payload);

    void onSelectParamReceived(int[] payload);

    void onQueryParamReceived(int[] payload);

    void onChannelReceived(int[] payload);

    void onFhLbtReceived(int[] payload);

    void onTagReceived(int[] payload);

    /**
     * The only callback that also receives a second value, rssidB, next to the payload.
     */
    void onTagWithRssiReceived(int[] payload, int rssidB);

    void onTagMemoryReceived(int[] payload);

    void onTagMemoryLongReceived(int[] payload);

    void onHoppingTableReceived(int[] payload);

    void onModulationParamReceived(int[] payload);

    void onAnticolParamReceived(int[] payload);
}
