// Stand-in for the TileView library (com.qozix.tileview), which no registry serves.
package com.qozix.tileview.tiles

/**
 * One tile of a detail level: its row and column in that level's grid and the data given to addDetailLevel.
 */
data class Tile(val row: Int, val column: Int, val data: Any?)
