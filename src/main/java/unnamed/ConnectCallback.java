/*
 * Shows a toast, stores the received board id, sets boardType to 3 if it was 1 or 3 and to 2
 * otherwise, then saves both values; errors are ignored.
 */
package unnamed;

class ConnectCallback extends TextCallback {
	private final MainMenuScreen scene;

	ConnectCallback(MainMenuScreen scene) {
		this.scene = scene;
	}

	public void onSuccess(String boardId, String action) {
		GameCanvas.getInstance().showToastMessage("成功为您配置连接");

		SettingsStore.boardId = boardId;
		if ((SettingsStore.boardType == 1) || (SettingsStore.boardType == 3))
			SettingsStore.boardType = 3;
		else {
			SettingsStore.boardType = 2;
		}

		SettingsStore.saveBoardId(SettingsStore.boardId,
				SettingsStore.boardType);
	}

	public void onError(String errMessage) {
	}
}
