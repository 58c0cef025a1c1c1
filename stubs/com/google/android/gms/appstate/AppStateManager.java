/*
 * Stand-in for Google Play services' cloud save. The cloud lives in memory: a server copy and
 * version per key, and each client's local copy with the server version it last wrote. A load gives
 * back what was saved; when another client has written the key since this client's last write, it
 * gives a conflict of the two copies, which resolve with that version settles for both.
 */
package com.google.android.gms.appstate;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class AppStateManager {
	public static final String API = "AppStateManager.API";
	public static final String SCOPE_APP_STATE = "https://www.googleapis.com/auth/appstate";

	/** A copy of a key's data and the server version it stands for. */
	private static class Copy {
		final byte[] data;
		final int version;

		Copy(byte[] data, int version) {
			this.data = data;
			this.version = version;
		}
	}

	private static final Map<Integer, Copy> m_server = new HashMap<Integer, Copy>();
	private static final Map<GoogleApiClient, Map<Integer, Copy>> m_local = new WeakHashMap<GoogleApiClient, Map<Integer, Copy>>();

	/**
	 * No key or size limit is checked here, unlike the real service, where getMaxNumKeys and
	 * getMaxStateSize set the bounds.
	 */
	public static synchronized void update(GoogleApiClient client, int key, byte[] data) {
		Copy server = m_server.get(key);
		Copy copy = new Copy(data, server == null ? 1 : server.version + 1);
		m_server.put(key, copy);
		Local(client).put(key, copy);
	}

	public static synchronized PendingResult<StateResult> load(GoogleApiClient client, int key) {
		Copy server = m_server.get(key);
		Copy local = Local(client).get(key);
		if (local != null && server.version != local.version) {
			return new PendingResult<StateResult>(new StateResult(null, new StateConflictResult(key, server.version, local.data, server.data)));
		}
		return new PendingResult<StateResult>(new StateResult(new StateLoadedResult(server == null ? null : server.data), null));
	}

	/** Settles a conflict: the data becomes the server's and this client's copy. */
	public static synchronized void resolve(GoogleApiClient client, int key, int resolvedVersion, byte[] data) {
		// A stale version is dropped silently and nothing is returned, whereas the real resolve
		// hands back a PendingResult of the outcome.
		if (m_server.get(key).version == resolvedVersion) {
			update(client, key, data);
		}
	}

	private static Map<Integer, Copy> Local(GoogleApiClient client) {
		Map<Integer, Copy> local = m_local.get(client);
		if (local == null) {
			local = new HashMap<Integer, Copy>();
			m_local.put(client, local);
		}
		return local;
	}

	public static class StateResult {
		private final StateLoadedResult m_loaded;
		private final StateConflictResult m_conflict;

		StateResult(StateLoadedResult loaded, StateConflictResult conflict) {
			m_loaded = loaded;
			m_conflict = conflict;
		}

		public StateLoadedResult getLoadedResult() {
			return m_loaded;
		}

		public StateConflictResult getConflictResult() {
			return m_conflict;
		}
	}

	public static class StateLoadedResult {
		private final byte[] m_localData;

		StateLoadedResult(byte[] localData) {
			m_localData = localData;
		}

		public byte[] getLocalData() {
			return m_localData;
		}
	}

	public static class StateConflictResult {
		private final int m_stateKey;
		private final int m_resolvedVersion;
		private final byte[] m_localData;
		private final byte[] m_serverData;

		StateConflictResult(int stateKey, int resolvedVersion, byte[] localData, byte[] serverData) {
			m_stateKey = stateKey;
			m_resolvedVersion = resolvedVersion;
			m_localData = localData;
			m_serverData = serverData;
		}

		public int getStateKey() {
			return m_stateKey;
		}

		public int getResolvedVersion() {
			return m_resolvedVersion;
		}

		public byte[] getLocalData() {
			return m_localData;
		}

		public byte[] getServerData() {
			return m_serverData;
		}
	}
}
