/*
 * Wraps message sync queries for the given SDK instance. The enable and required checks and the
 * encryption key come from the static sync and encryption utilities, while the last sync time is
 * kept as a long in the accessor's preferences under one key.
 */
package app.messaging

import android.content.Context
import crypto.EncryptionKey
import sdk.SdkInstance
import security.EncryptionUtils
import storage.DataAccessor
import sync.MessageSyncUtils

class MessageSyncRepository(
	private val context: Context,
	private val dataAccessor: DataAccessor,
	private val sdkInstance: SdkInstance
) : MessageSync {

	override fun isSyncEnabled(): Boolean {
		return MessageSyncUtils.isSyncEnabled(context, sdkInstance)
	}

	override fun isSyncRequired(): Boolean {
		return MessageSyncUtils.getSyncInfo(context, sdkInstance).isSyncRequired
	}

	override fun clearLastSyncTime() {
		dataAccessor.preferences().remove(KEY_LAST_SYNC)
	}

	override fun getSyncConfig(): EncryptionKey {
		return EncryptionUtils.getEncryptionKey(context, sdkInstance)
	}

	override fun getLastSyncTime(): Long {
		// Returns 0 when no sync time has been stored or after clearLastSyncTime removed it.
		return dataAccessor.preferences().getLong(KEY_LAST_SYNC, 0)
	}

	override fun setLastSyncTime(time: Long) {
		dataAccessor.preferences().putLong(KEY_LAST_SYNC, time)
	}

	companion object {
		private const val KEY_LAST_SYNC = "last_message_sync"
	}

}
