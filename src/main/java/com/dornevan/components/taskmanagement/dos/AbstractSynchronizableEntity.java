/*
 * Keeps the synchronization state shared by entities exchanged between server and client: the
 * last-update stamp required by IStampable, a needs-sync flag, the last server date and the
 * pending SynchronizationAction. Subclasses inherit plain getters and setters with no validation.
 * They also inherit value-based equals and hashCode, which look at these four fields only.
 */
package com.dornevan.components.taskmanagement.dos;

public abstract class AbstractSynchronizableEntity implements IStampable {

	// Time stamp to achieve synchronization with server and android client
	private long lastUpdateStamp;
	private boolean needsSync;
	private long lastServerDate;
	private SynchronizationAction synchronizationAction;

	public boolean isNeedsSync() {
		return needsSync;
	}

	public void setNeedsSync(boolean needsSync) {
		this.needsSync = needsSync;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dornevan.components.taskmanagement.dos.IStampable#getLastUpdateStamp()
	 */
	@Override
	public long getLastUpdateStamp() {
		return lastUpdateStamp;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.dornevan.components.taskmanagement.dos.IStampable#setLastUpdateStamp(long
	 * )
	 */
	@Override
	public void setLastUpdateStamp(long lastUpdateStamp) {
		this.lastUpdateStamp = lastUpdateStamp;
	}

	public long getLastServerDate() {
		return lastServerDate;
	}

	public void setLastServerDate(long lastServerDate) {
		this.lastServerDate = lastServerDate;
	}

	public SynchronizationAction getSynchronizationAction() {
		return synchronizationAction;
	}

	public void setSynchronizationAction(SynchronizationAction synchronizationAction) {
		this.synchronizationAction = synchronizationAction;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A long is folded into an int by XOR-ing its high 32 bits into its low 32 bits, the same
		// mix Long.hashCode uses.
		result = prime * result + (int) (lastServerDate ^ (lastServerDate >>> 32));
		result = prime * result + (int) (lastUpdateStamp ^ (lastUpdateStamp >>> 32));
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
		result = prime * result + (needsSync ? 1231 : 1237);
		result = prime * result + ((synchronizationAction == null) ? 0 : synchronizationAction.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The test accepts any subclass. Two instances of different subclasses with identical sync
		// fields are therefore equal, and subclass fields are not compared unless a subclass
		// overrides this.
		if (!(obj instanceof AbstractSynchronizableEntity))
			return false;
		AbstractSynchronizableEntity other = (AbstractSynchronizableEntity) obj;
		if (lastServerDate != other.lastServerDate)
			return false;
		if (lastUpdateStamp != other.lastUpdateStamp)
			return false;
		if (needsSync != other.needsSync)
			return false;
		if (synchronizationAction != other.synchronizationAction)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return String.format(
				"AbstractSynchronizableEntity [lastUpdateStamp=%s, needsSync=%s, lastServerDate=%s, synchronizationAction=%s]",
				lastUpdateStamp, needsSync, lastServerDate, synchronizationAction);
	}

}
