package app.drawing

/** Whether a shape is filled or stroked. */
interface DrawStyle

/** Fills the shape. */
object Fill : DrawStyle

/** What a DrawScope draws into. */
interface DrawContext
