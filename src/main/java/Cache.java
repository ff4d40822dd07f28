/**
 * Points the map screen's layers at the current stage's arrays.
 */
public final class Cache {
	private static Cache instance = new Cache();

	public static Cache getInstance() {
		return instance;
	}

	public final void refresh() {
		GameState gameState = GameState.getInstance();
		gameState.tileMap = Renderer.getInstance().sceneEffects.tileLayer;
		gameState.tileMarks = gameState.blockFlags;
	}
}
