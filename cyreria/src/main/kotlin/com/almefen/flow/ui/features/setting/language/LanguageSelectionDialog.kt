/*
 * Small stateless private composables: a horizontal grab bar, two "Save" text labels and a "✕"
 * close label. The bar and the close glyph take AppTheme.colorScheme.onSurface at reduced alpha,
 * so they follow the theme, while SaveLabel is fixed white. The label functions extend RowScope,
 * so they can only be called inside a Row-scoped content lambda.
 */
package com.almefen.flow.ui.features.setting.language

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.almefen.flow.ui.foundation.theme.AppTheme

/**
 * Draws an empty 40×4 dp bar; padding comes first in the modifier chain, so the 12 dp top and 4 dp
 * bottom space sits outside the bar, for a total height of 20 dp.
 */
@Composable
private fun DragHandle() {
    // Background follows the size modifiers, so it fills only the 4 dp bar; the 2 dp corner radius
    // is half the height, giving fully rounded ends.
    Box(
        modifier =
            Modifier.padding(top = 12.dp, bottom = 4.dp)
                .width(40.dp)
                .height(4.dp)
                .background(
                    AppTheme.colorScheme.onSurface.copy(alpha = 0.2f),
                    RoundedCornerShape(2.dp),
                )
    )
}

// ──────── 保存按钮
// ────────

@Composable private fun RowScope.SaveLabel() = Text(text = "Save", color = Color.White)

// ──────── 关闭按钮
// ────────

@Composable
private fun RowScope.CloseLabel() =
    Text(
        text = "✕",
        color = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f),
        style = MaterialTheme.typography.titleMedium,
    )

// ══════════════════════════════════════════
// 子组件
// ══════════════════════════════════════════

/** 保存按钮标签（中等字重） */
@Composable private fun RowScope.SaveButtonLabel() = Text(
    text = "Save",
    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
)

// ──────── DragHandle ────────

@Composable
private fun SheetDragHandle() {
    // Same modifier chain as DragHandle: a 4 dp bar plus 16 dp of vertical padding, tinted with
    // onSurface at 20% alpha.
    Box(
        modifier =
            Modifier.padding(top = 12.dp, bottom = 4.dp)
                .width(40.dp)
                .height(4.dp)
                .background(
                    AppTheme.colorScheme.onSurface.copy(alpha = 0.2f),
                    RoundedCornerShape(2.dp),
                )
    )
}

// ──────── Close (✕) 按钮标签 ────────

@Composable
private fun RowScope.SheetCloseLabel() =
    Text(
        text = "✕",
        color = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f),
        style = MaterialTheme.typography.titleMedium,
    )
