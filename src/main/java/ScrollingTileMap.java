/*
 * Keeps a map of tile indices and draws a window onto it through an off-screen buffer that wraps
 * around in both directions. The first render fills the whole buffer from the tiles around the
 * scroll position. Later renders call scrollBuffer, which redraws only the columns and rows that
 * came into range, then copy the buffer four times at wrapped offsets, clipped to the view.
 * setTile changes only the map, so a tile already held in the buffer keeps its old graphic until
 * it scrolls out and back in.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingTileMap {
	private int mapCols;
	public int mapRows;
	private Image tileImage;
	public int tileWidth;
	public int tileHeight;
	private int offsetX;
	private int offsetY;
	/**
	 * With the 127 offset, map values -1 to 254 fit in a byte; for example, tile 200 is stored as
	 * 73.
	 */
	private byte tiles[]; // Tile indices stored as bytes, offset by 127.
	private int tileImageWidth;
	private int firstCol;
	private int firstRow;
	
	/**
	 * Static, so one buffer is shared by every instance, and each new instance replaces it in
	 * createBuffer.
	 */
	private static Image bufferImage;
	private Graphics bufferGraphics;
	private int visibleCols;
	private int visibleRows;
	private boolean initialized;
	private int viewWidth;
	private int viewHeight;
	private int fillColor;
	private byte viewX;
	private byte viewY;
	private byte padX;
	private byte padY;
	
	public ScrollingTileMap(final int mapCols, final int mapRows, final Image image,
			final int tileWidth, final int tileHeight, final int width, final int height) {
		this.mapCols = mapCols;
		this.mapRows = mapRows;
		this.tileImage = image;
		this.tileHeight = tileHeight;
		this.tileWidth = tileWidth;
		this.viewHeight = height;
		this.viewWidth = width;
		// Calculate the difference between the
		// width/ height of the screen and the width/height of the tiles.
		this.padX = (byte) ((tileWidth - viewWidth % tileWidth) % tileWidth);
		// Padding rounds the view up to whole tiles, with the outer modulo giving 0 when it
		// already fits; for example, width 180 with 16-pixel tiles gives 180 % 16 = 4, so padX is
		// 12 and the total is 192.
		this.padY = (byte) ((tileHeight - viewHeight % tileHeight) % tileHeight);
		// Image width used to locate a tile's graphic inside the tile image.
		tileImageWidth = tileImage.getWidth();
		fillColor = 0; // Background color — black
		tiles = new byte[mapRows * mapCols];
		// Create buffer, initialize view.
		createBuffer();
		// Makes the first render do a full buffer fill.
		initialized = false;
		viewX = 0;
		viewY = 0;
	}
	
	// Sets the origin of the view on screen.
	public final void setOrigin(final int x, final int y) {
		// The byte cast wraps values above 127; for example, 200 becomes -56.
		this.viewX = (byte) x;
		this.viewY = (byte) y;
	}
	
	public final void setScrollPosition(final int x, final int y) {
		// The extra tile keeps the buffer one column and one row ahead of the visible edge. With x
		// = -40 and 16-pixel tiles, offsetX is -24, so firstCol is (24 + 1) / 16 = 1, while the
		// leftmost visible column is 2.
		offsetX = x + tileWidth;
		offsetY = y + tileHeight;
	}
	
	public final int getTile(final int x, final int y) {
		return tiles[y * mapCols + x] + Byte.MAX_VALUE;
	}
	
	public final void setTile(final int x, final int y, final int tile) {
		this.tiles[y * mapCols + x] = (byte) (tile - Byte.MAX_VALUE);
	}
	
	private final void createBuffer() {
		// Create buffer larger than the view by the padding and three tiles
		bufferImage = Image.createImage(viewWidth + padX + 3 * tileWidth, viewHeight
				+ padY + 3 * tileHeight);
		bufferGraphics = bufferImage.getGraphics();
		bufferGraphics.setColor(fillColor);
		bufferGraphics.fillRect(0, 0, bufferGraphics.getClipWidth(),
				bufferGraphics.getClipHeight());
		// The buffer width is a whole number of tiles, so this is exact; for example, 180 + 12 +
		// 48 = 240 gives 15 columns.
		visibleCols = ((bufferImage.getWidth() - 1) / tileWidth) + 1;
		visibleRows = ((bufferImage.getHeight() - 1) / tileHeight) + 1;
	}
	
	// Renders the map tiles visible in the view
	public final void render(final Graphics graphics) {
		if (this.initialized) {
			// Map initialized, scroll buffer
			scrollBuffer();
			// This cancels the tileWidth added in setScrollPosition, leaving -(-x % bufferWidth).
			// With x = -40 and a width of 240, the buffer is drawn 40 pixels left of viewX.
			final int x = -((-offsetX + tileWidth) % bufferImage.getWidth());
			final int y = -((-offsetY + tileHeight) % bufferImage.getHeight());
			// The buffer wraps around, so draw it four times to cover the view
			final int width = bufferImage.getWidth();
			final int height = bufferImage.getHeight();
			// Clipping to the view hides the parts of the four copies that fall outside it.
			graphics.setClip(viewX, viewY, viewWidth, viewHeight);
			graphics.drawImage(bufferImage, viewX + x, viewY + y,
					Graphics.LEFT | Graphics.TOP);
			graphics.drawImage(bufferImage, viewX + x, viewY + y + height,
					Graphics.LEFT | Graphics.TOP);
			graphics.drawImage(bufferImage, viewX + x + width, viewY + y,
					Graphics.LEFT | Graphics.TOP);
			graphics.drawImage(bufferImage, viewX + x + width, viewY + y + height,
					Graphics.LEFT | Graphics.TOP);
		}
		else {
			initialized = true;
			firstCol = (-offsetX + 1) / tileWidth;
			firstRow = (-offsetY + 1) / tileHeight;
			int x;
			int y;
			int idx;
			int tile;
			// Fill the buffer with the tiles around the current position.
			for (int row = 0; row < visibleRows; ++row) {
				for (int col = 0; col < visibleCols; ++col) {
					// Only indices outside the whole array are skipped; those slots keep their
					// previous pixels, which are the fill color after createBuffer.
					if ((idx = (col + firstCol) + (row + firstRow) * mapCols) >= 0
							&& idx < tiles.length) {
						// A map value n draws graphic n - 1, so value 1 is the first graphic.
						tile = tiles[idx] - 1 + Byte.MAX_VALUE;
						// Draw tile
						final int tileX = -(tileWidth * tile % tileImageWidth);
						final int tileY = -(tileWidth * tile / tileImageWidth) * tileHeight;
						// Map column c always lands in buffer slot c % visibleCols, and rows work
						// the same way, which lets scrollBuffer replace single columns and rows.
						x = (col + firstCol) * tileWidth % bufferImage.getWidth();
						y = (row + firstRow) * tileHeight % bufferImage.getHeight();
						bufferGraphics.setClip(x, y, tileWidth, tileHeight);
						bufferGraphics.setColor(fillColor);
						bufferGraphics.fillRect(x, y, tileWidth, tileHeight);
						bufferGraphics.drawImage(tileImage, x + tileX, y + tileY, Graphics.LEFT
								| Graphics.TOP);
					}
				}
			}
		}
	}
	
	private void scrollBuffer() {
		final int scrollToCol = (-offsetX + 1) / tileWidth;
		final int scrollToRow = (-offsetY + 1) / tileHeight;
		boolean right = true;
		int idx;
		int x;
		int y;
		int tile;
		if (firstCol != scrollToCol) {
			right = firstCol < scrollToCol;
			while (firstCol != scrollToCol) {
				firstCol += right ? 1 : -1;
				// When scrolling right, the slot of the column that left the buffer receives the
				// new rightmost column. With 15 slots and firstCol going from 1 to 2, slot 1 gets
				// map column 16.
				final int fromCol = (right ? firstCol - 1 : firstCol) % visibleCols;
				final int toCol = ((right) ? firstCol + visibleCols - 1 : firstCol);
				x = fromCol * tileWidth;
				for (int row = 0; row < visibleRows; ++row) {
					idx = toCol + (row + firstRow) * mapCols;
					y = (firstRow + row) % visibleRows * tileHeight;
					if (idx >= 0 && idx < tiles.length) {
						tile = tiles[idx] - 1 + Byte.MAX_VALUE;
						final int tileX = -(tileWidth * tile % tileImageWidth);
						final int tileY = -(tileWidth * tile / tileImageWidth) * tileHeight;
						// Draw tile
						bufferGraphics.setClip(x, y, tileWidth, tileHeight);
						bufferGraphics.setColor(fillColor);
						bufferGraphics.fillRect(x, y, tileWidth, tileHeight);
						bufferGraphics.drawImage(tileImage, x + tileX, y + tileY, Graphics.LEFT
								| Graphics.TOP);
					}
				}
			}
		}
		if (scrollToRow != firstRow) {
			right = firstRow < scrollToRow; // True when scrolling down, false when scrolling up.
			while (firstRow != scrollToRow) {
				firstRow += right ? 1 : -1;
				// Same slot reuse as for columns; toRow is the row that enters at the bottom or
				// the top.
				final int fromRow = (right ? firstRow - 1 : firstRow) % visibleRows;
				final int toRow = ((right) ? firstRow + visibleRows - 1 : firstRow);
				y = fromRow * tileHeight;
				for (int col = 0; col < visibleCols; ++col) {
					idx = ((toRow * mapCols) + col) + firstCol;
					x = ((firstCol + col) % visibleCols) * tileWidth;
					if (idx >= 0 && idx < tiles.length) {
						tile = tiles[idx] - 1 + Byte.MAX_VALUE;
						final int tileX = -(tileWidth * tile % tileImageWidth);
						final int tileY = -(tileWidth * tile / tileImageWidth) * tileHeight;
						// Draw tile
						bufferGraphics.setClip(x, y, tileWidth, tileHeight);
						bufferGraphics.setColor(fillColor);
						bufferGraphics.fillRect(x, y, tileWidth, tileHeight);
						bufferGraphics.drawImage(tileImage, x + tileX, y + tileY, Graphics.LEFT
								| Graphics.TOP);
					}
				}
			}
		}
	}
	
	/**
	 * Draws one tile straight to the given Graphics, using the same 1-based numbering as the
	 * buffer. clipRect intersects with the current clip, and the clip is then reset to the view.
	 */
	public final void drawTile(final Graphics graphics, final int x, final int y,
			int tile) {
		graphics.clipRect(x, y, tileWidth, tileHeight);
		tile--;
		final int translationX = -(tileWidth * tile % tileImageWidth);
		final int translationY = -(tileWidth * tile / tileImageWidth) * tileHeight;
		// Draw tile
		graphics.drawImage(tileImage, x + translationX, y + translationY,
				Graphics.LEFT | Graphics.TOP);
		// Revert to clipping the whole view.
		graphics.setClip(viewX, viewY, viewWidth, viewHeight);
	}
}
