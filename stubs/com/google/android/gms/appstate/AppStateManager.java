/*
 * Stand-in for Play services' cloud save: the game server can't be had here (see README,
 * "Stand-ins"). The bytes saved under each key are kept in memory; loading a key never saved
 * fails with status 2002 (key not found).
 */
package com.google.android.gms.appstate;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class AppStateManager {
    private static final int STATUS_STATE_KEY_NOT_FOUND = 2002;
    private static final Map<Integer, byte[]> states = new HashMap<Integer, byte[]>();

    public static final class StateResult {
        private final Status status;
        private final StateLoadedResult loadedResult;

        StateResult(Status status, StateLoadedResult loadedResult) {
            this.status = status;
            this.loadedResult = loadedResult;
        }

        public Status getStatus() {
            return status;
        }

        public StateLoadedResult getLoadedResult() {
            return loadedResult;
        }
    }

    public static final class StateLoadedResult {
        private final byte[] localData;

        StateLoadedResult(byte[] localData) {
            this.localData = localData;
        }

        public byte[] getLocalData() {
            return localData;
        }
    }

    public static PendingResult<StateResult> load(GoogleApiClient client, int stateKey) {
        client.checkConnected();
        byte[] data = states.get(stateKey);
        Status status = new Status(data == null ? STATUS_STATE_KEY_NOT_FOUND : 0);
        return new PendingResult<StateResult>(new StateResult(status, new StateLoadedResult(data)));
    }

    public static void update(GoogleApiClient client, int stateKey, byte[] data) {
        client.checkConnected();
        // The data is kept only in memory for this process, unlike the service, which stores it
        // remotely.
        states.put(stateKey, data.clone());
    }
}
