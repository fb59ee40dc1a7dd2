package com.welvavex.data.repository.map

/**
 * A graphics overlay of the map that draws the records of the map layer [mapLayerSelectionDomainModel]
 * with the renderer [rendererJson] (Esri renderer JSON), else [fallBackRendererJson].
 */
data class GraphicOverlayDisplayItem(
    val mapLayerSelectionDomainModel: MapLayerSelectionDomainModel?,
    val rendererJson: String?,
    val fallBackRendererJson: String?,
    val layerUrl: String?,
)

/** Esri renderer JSON for the records drawn as graphics: one plain symbol per geometry kind and colour. */
internal object GraphicRenderers {
    /** Colours that tell overlays apart and keep labels readable (RGB). */
    private val palette = listOf(
        intArrayOf(0, 99, 163), intArrayOf(230, 92, 0), intArrayOf(0, 133, 60),
        intArrayOf(171, 31, 158), intArrayOf(200, 30, 30), intArrayOf(110, 80, 40),
    )

    fun forGeometry(geometryType: String?, index: Int): String {
        val c = palette[Math.floorMod(index, palette.size)]
        val outline = """{"type":"esriSLS","style":"esriSLSSolid","color":[255,255,255,255],"width":1}"""
        val symbol = when (geometryType?.toGeometryType()) {
            com.esri.core.geometry.Geometry.Type.Polyline ->
                """{"type":"esriSLS","style":"esriSLSSolid","color":[${c[0]},${c[1]},${c[2]},255],"width":3}"""
            com.esri.core.geometry.Geometry.Type.Polygon, com.esri.core.geometry.Geometry.Type.Envelope ->
                """{"type":"esriSFS","style":"esriSFSSolid","color":[${c[0]},${c[1]},${c[2]},90],"outline":{"type":"esriSLS","style":"esriSLSSolid","color":[${c[0]},${c[1]},${c[2]},255],"width":2}}"""
            else ->
                """{"type":"esriSMS","style":"esriSMSCircle","color":[${c[0]},${c[1]},${c[2]},255],"size":12,"outline":$outline}"""
        }
        return """{"type":"simple","symbol":$symbol}"""
    }
}
