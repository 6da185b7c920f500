/*
 * Exercises each toolbox tool with synthetic mouse drags and clicks, then checks the pixels,
 * selection, floating layer, view size and scroll position, or colours that result. open makes a
 * fresh image before every test and sets the colours; close shuts every window afterwards and
 * returns to black on white. customizer double-clicks a tool's button to open its settings frame,
 * so tolerance, gradient and text options can be changed before the tool is used; tests that
 * change one set it back.
 */
package com.jhlabs.ie;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JViewport;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.jhlabs.image.LinearColormap;

/**
 * Each tool driven with the mouse on a 20x20 image whose left half (x < 10) is blue and right
 * half white, drawing in red on a white background.
 */
public class ToolsTest {
	static final int BLUE = 0xff0000ff, RED = 0xffff0000, WHITE = 0xffffffff, BLACK = 0xff000000;
	/**
	 * Modifier masks passed to Editor.drag and Editor.click; 0 means a plain press.
	 */
	static final int CTRL = InputEvent.CTRL_DOWN_MASK, SHIFT = InputEvent.SHIFT_DOWN_MASK;
	ImageWindow window;
	ImageView view;
	ImageDocument document;

	@BeforeEach
	void open() {
		window = Editor.newImage(20, 20);
		view = window.getImageView();
		document = (ImageDocument)window.getDocument();
		// Paints the blue half and sets the colours inside one Editor.onEdt call.
		Editor.onEdt(() -> {
			document.getPixmap().getImageGraphics().fillRect(BLUE, 0, 0, 10, 20);
			Editor.app().setFgColor(RED);
			Editor.app().setBgColor(WHITE);
		});
	}

	@AfterEach
	void close() {
		Editor.closeAll();
		Editor.app().setFgColor(BLACK);
		Editor.app().setBgColor(WHITE);
	}

	/**
	 * Reads the document pixmap itself; tests read compositeImage instead when a floating layer
	 * must show.
	 */
	int pixel(int x, int y) {
		return document.getPixmap().getRGB(x, y);
	}

	@Test
	void selectAreaSelectsARectangle() {
		Editor.useTool("SelectAreaTool");
		Editor.drag(view, 2, 3, 6, 8, 0);
		// Both end pixels of the drag are included: x 2 to 6 is 5 wide and y 3 to 8 is 6 high.
		assertEquals(new Rectangle(2, 3, 5, 6), document.getSelection().getSelectedBounds());
		assertTrue(view.getShowSelection());
		assertTrue(view.isSelectedAt(4, 4));
	}

	@Test
	void arrowMovesTheSelectionAndControlCopiesIt() {
		Editor.useTool("SelectAreaTool");
		Editor.drag(view, 0, 0, 3, 3, 0);
		Editor.useTool("ArrowTool");
		// A CTRL drag 12 pixels right copies the 4x4 selection, so it floats at (12, 0) while the
		// pixmap keeps blue at (1, 1).
		Editor.drag(view, 1, 1, 13, 1, CTRL);
		assertEquals(new Rectangle(12, 0, 4, 4), document.getFloatingLayer().getBounds());
		assertEquals(BLUE, pixel(1, 1));
		assertEquals(BLUE, document.compositeImage.getRGB(13, 1));
		Editor.drag(view, 13, 1, 13, 11, 0);
		assertEquals(new Rectangle(12, 10, 4, 4), document.getFloatingLayer().getBounds());
		// A plain drag moves only the floating copy: it lands 10 pixels lower and (13, 1) shows
		// white again.
		assertEquals(WHITE, document.compositeImage.getRGB(13, 1));

		Editor.clickMenu("dropSelection");
		Editor.useTool("SelectAreaTool");
		Editor.drag(view, 0, 0, 3, 3, 0);
		Editor.useTool("ArrowTool");
		// A plain drag without CTRL moves the pixels, leaving white behind at (1, 1) and blue 10
		// rows lower in the composite.
		Editor.drag(view, 1, 1, 1, 11, 0);
		assertEquals(WHITE, pixel(1, 1));
		assertEquals(BLUE, document.compositeImage.getRGB(1, 11));
	}

	/**
	 * A view of the document that draws into an image, at scale 1 with the grid flag on.
	 */
	ImageView drawnView(BufferedImage canvas) {
		// A one-element array carries the view out of the Editor.onEdt lambda.
		ImageView[] drawn = new ImageView[1];
		// The subclass returns the canvas from getGraphics, so whatever the view draws through it
		// lands in the test image.
		Editor.onEdt(() -> drawn[0] = new ImageView(null, document) {
			public Graphics getGraphics() {
				return canvas.getGraphics();
			}
		});
		return drawn[0];
	}

	@Test
	void pencilPixelAndSelectionEdgesAreDrawnWhereTheyAre() {
		BufferedImage canvas = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		ImageView drawn = drawnView(canvas);
		document.getPixmap().setRGB(12, 2, RED);
		// The pixel must be drawn at the same point in the canvas, (12, 2).
		drawn.updatePixel(12, 2);
		assertEquals(RED, canvas.getRGB(12, 2));

		canvas = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		// Selects x 2 to 7 and y 4 to 11.
		document.getSelection().getImageGraphics().fillRect(Pixmap.SELECTED, 2, 4, 6, 8);
		Graphics g = canvas.getGraphics();
		g.setColor(Color.black);
		drawn.paintSelection(g, new Rectangle(4, 2, 6, 12), document.getSelectionLayer(), document.getBottomLayer());
		drawn.paintSelection(g, new Rectangle(0, 6, 12, 4), document.getSelectionLayer(), document.getBottomLayer());
		// (4, 4) lies on the selection's top edge and inside the first clip; (4, 6) and (4, 8) are
		// inside the selection, so nothing may be drawn there even though both clips cover them.
		assertEquals(BLACK, canvas.getRGB(4, 4));
		assertEquals(0, canvas.getRGB(4, 8));
		assertEquals(0, canvas.getRGB(4, 6));
	}

	@Test
	void panScrollsTheView() {
		ImageDocument big = (ImageDocument)Editor.newImage(100, 100).getDocument();
		ImageView bigView = ((ImageWindow)Editor.app().getCurrentDocumentWindow()).getImageView();
		// Zoom 8 makes the 100x100 image 800x800, and validate lays out the viewport before the
		// pan.
		Editor.clickMenu("zoom-8");
		Editor.onEdt(() -> bigView.getParent().validate());
		Editor.useTool("PanTool");
		Editor.drag(bigView, 300, 300, 200, 250, 0);
		// Dragging 100 pixels left and 50 up moves the viewport's view position to (100, 50).
		assertEquals(new Point(100, 50), ((JViewport)bigView.getParent()).getViewPosition());
		assertNotNull(big);
	}

	@Test
	void zoomZoomsInAndControlZoomsOut() {
		Editor.useTool("ZoomTool");
		Editor.click(view, 5, 5, 0);
		// A click doubles the 20x20 view to 40x40; a CTRL click halves it back.
		assertEquals(new Dimension(40, 40), view.getPreferredSize());
		Editor.click(view, 5, 5, CTRL);
		assertEquals(new Dimension(20, 20), view.getPreferredSize());
	}

	@Test
	void dropperPicksTheForegroundAndControlTheBackground() {
		Editor.useTool("DropperTool");
		Editor.click(view, 3, 3, 0);
		assertEquals(BLUE, Editor.app().getFgColor());
		Editor.click(view, 15, 3, 0);
		// A CTRL click picks the background and leaves the white foreground from the click at (15,
		// 3).
		Editor.click(view, 3, 3, CTRL);
		assertEquals(WHITE, Editor.app().getFgColor());
		assertEquals(BLUE, Editor.app().getBgColor());
	}

	@Test
	void fillFloodsTheConnectedArea() {
		// One step off white in each channel; with the fill tolerance at 0 the fill must stop at
		// it, while still reaching (19, 19) around it.
		document.getPixmap().setRGB(15, 15, 0xfffefefe);
		Editor.useTool("FillTool");
		Editor.click(view, 12, 3, 0);
		assertEquals(RED, pixel(19, 19));
		assertEquals(0xfffefefe, pixel(15, 15));
		assertEquals(BLUE, pixel(9, 3));
	}

	@Test
	void pencilDrawsAndControlUsesTheBackground() {
		Editor.useTool("PencilTool");
		Editor.drag(view, 12, 2, 12, 8, 0);
		for (int y = 2; y <= 8; y++)
			assertEquals(RED, pixel(12, y));
		assertEquals(WHITE, pixel(13, 5));
		// CTRL draws in the background colour, white over the blue half.
		Editor.drag(view, 3, 2, 3, 4, CTRL);
		assertEquals(WHITE, pixel(3, 3));
	}

	@Test
	void lineDrawsALine() {
		Editor.useTool("LineTool");
		Editor.drag(view, 10, 0, 19, 9, 0);
		// A 45-degree drag from (10, 0) to (19, 9) must colour each of its ten diagonal pixels.
		for (int i = 0; i < 10; i++)
			assertEquals(RED, pixel(10 + i, i));
		assertEquals(WHITE, pixel(15, 3));
	}

	@Test
	void rectangleOutlinesAndShiftFills() {
		Editor.useTool("RectangleTool");
		// An outline from (11, 1) to (15, 5) leaves its inside, (13, 3), white; with SHIFT the
		// inside at (13, 13) is filled and (16, 13) stays outside.
		Editor.drag(view, 11, 1, 15, 5, 0);
		assertEquals(RED, pixel(11, 1));
		assertEquals(RED, pixel(15, 3));
		assertEquals(WHITE, pixel(13, 3));
		Editor.drag(view, 11, 11, 15, 15, SHIFT);
		assertEquals(RED, pixel(13, 13));
		assertEquals(WHITE, pixel(16, 13));
	}

	@Test
	void undoRestoresADrawnShape() {
		Editor.useTool("RectangleTool");
		Editor.drag(view, 11, 11, 15, 15, SHIFT);
		Editor.clickMenu("undo");
		assertEquals(WHITE, pixel(13, 13));
		// A second undo with nothing between brings the rectangle back, so undo here toggles the
		// last step.
		Editor.clickMenu("undo");
		assertEquals(RED, pixel(13, 13));
	}

	@Test
	void ovalDrawsACircleAndShiftFillsIt() {
		Editor.useTool("OvalTool");
		// The drag runs from the centre (14, 5) out 4 pixels, so (18, 5) and (14, 1) lie on the
		// circle and the centre stays white.
		Editor.drag(view, 14, 5, 18, 5, 0);
		assertEquals(RED, pixel(18, 5));
		assertEquals(RED, pixel(14, 1));
		assertEquals(WHITE, pixel(14, 5));
		// With SHIFT the circle about (14, 14) is filled, so its centre and (16, 15) are red while
		// (19, 19) is outside it.
		Editor.drag(view, 14, 14, 18, 14, SHIFT);
		assertEquals(RED, pixel(14, 14));
		assertEquals(RED, pixel(16, 15));
		assertEquals(WHITE, pixel(19, 19));
	}

	@Test
	void textFloatsTheTextAndSelectionOnlyWritesItsShapeToTheSelection() {
		TextTool tool = (TextTool)Editor.useTool("TextTool");
		// The dialog's text field is set to "Hi" before OK; the floating layer must take that text
		// and hold red pixels.
		Thread answer = Editor.answerDialog("OK", d -> ((TextToolCustomizer)Editor.find(d, TextToolCustomizer.class)).textField.setText("Hi"));
		Editor.click(view, 2, 15, 0);
		assertTrue(Editor.answered(answer));
		Layer floating = document.getFloatingLayer();
		assertEquals("Hi", floating.toString());
		assertTrue(java.util.Arrays.stream(floating.getImage().getPixels()).anyMatch(p -> p == RED));

		Editor.clickMenu("dropSelection");
		Editor.clickMenu("selectNone");
		// With selection only on, the text must go to the selection, leaving no floating layer;
		// its bounds must start at x 2 or later and be no wider than the floating text was.
		tool.setSelectionOnly(true);
		// This dialog is answered without changing its fields.
		answer = Editor.answerDialog("OK", null);
		Editor.click(view, 2, 15, 0);
		assertTrue(Editor.answered(answer));
		tool.setSelectionOnly(false);
		assertNull(document.getFloatingLayer());
		Rectangle selected = document.getSelection().getSelectedBounds();
		assertNotNull(selected);
		assertTrue(selected.width < floating.getWidth() + 1 && selected.x >= 2, selected.toString());
	}

	@Test
	void wandSelectsTheConnectedSimilarArea() {
		Editor.useTool("WandTool");
		// A click in the blue half selects exactly that 10x20 half, since the white half differs.
		Editor.click(view, 3, 3, 0);
		assertEquals(new Rectangle(0, 0, 10, 20), document.getSelection().getSelectedBounds());
	}

	@Test
	void gradientFillsFromForegroundToBackground() {
		Editor.app().setFgColor(BLACK);
		Editor.useTool("GradientTool");
		// A horizontal drag across the image fills from black at x 0 to white at x 19, the same
		// down every column, so row 0 and row 12 follow it; x 10 must have a blue channel between
		// 100 and 160.
		Editor.drag(view, 0, 5, 19, 5, 0);
		assertEquals(BLACK, pixel(0, 0));
		assertEquals(0xff, pixel(19, 12) & 0xff);
		int middle = pixel(10, 3) & 0xff;
		assertTrue(middle > 100 && middle < 160, "" + middle);

		// With SHIFT a drag over x 0 to 4 still leaves (8, 0), past the drag's end, black.
		Editor.drag(view, 0, 5, 4, 5, SHIFT);
		assertEquals(BLACK, pixel(8, 0));
		// With CTRL the gradient runs out from (10, 10), so points 5 pixels right and 5 pixels
		// down must match.
		Editor.drag(view, 10, 10, 19, 10, CTRL);
		assertEquals(BLACK, pixel(10, 10));
		assertEquals(pixel(10, 15) & 0xff, pixel(15, 10) & 0xff);
	}

	@Test
	void dodgeLightensAndBurnDarkens() {
		Editor.useTool("DodgeTool");
		Editor.drag(view, 2, 2, 2, 4, 0);
		// Dodge raises red and green from 0 to 0x1a, 26, and leaves blue at 0xff.
		assertEquals(0xff1a1aff, pixel(2, 3));
		document.getPixmap().setRGB(15, 3, 0xff808080);
		Editor.useTool("BurnTool");
		Editor.click(view, 15, 3, 0);
		// Burn lowers each channel of grey 0x80, 128, to 0x73, 115.
		assertEquals(0xff737373, pixel(15, 3));
	}

	/**
	 * Double-click a tool's toolbox button and return the customizer that shows.
	 */
	static <T> T customizer(String tool, Class<T> type) {
		// Selects the tool first, then dispatches click events with counts 1 and 2 as a double
		// click, because doClick sends no MOUSE_CLICKED event with a count.
		AbstractButton button = Editor.findButton(ImageApplication.toolbox, tool);
		Editor.onEdt(() -> {
			button.doClick(0);
			for (int count = 1; count <= 2; count++)
				button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, count, false, MouseEvent.BUTTON1));
		});
		// Returns the first visible frame's component of the requested type and fails the test if
		// no frame has one.
		for (JInternalFrame f : Editor.app().getDesktopPane().getAllFrames()) {
			Object c = Editor.find(f, type);
			if (c != null && f.isVisible())
				return type.cast(c);
		}
		throw new AssertionError("no " + type);
	}

	@Test
	void fillToleranceReachesNearColours() {
		// Each channel is 15 below white, inside a tolerance of 20 but outside the default of 0.
		document.getPixmap().setRGB(15, 15, 0xfff0f0f0);
		JSlider slider = (JSlider)Editor.find(customizer("FillTool", FillToolCustomizer.class), JSlider.class);
		Editor.onEdt(() -> slider.setValue(20));
		Editor.click(view, 12, 3, 0);
		assertEquals(RED, pixel(15, 15));
		// Puts the tolerance back to 0 because the tool keeps its settings for later tests.
		Editor.onEdt(() -> slider.setValue(0));
	}

	@Test
	void wandToleranceReachesNearColours() {
		// A near-blue pixel at the top of column 10; with tolerance 20 the wand must take it in
		// and widen the selection to 11.
		document.getPixmap().setRGB(10, 0, 0xff0808ff);
		JSlider slider = (JSlider)Editor.find(customizer("WandTool", WandToolCustomizer.class), JSlider.class);
		Editor.onEdt(() -> slider.setValue(20));
		Editor.click(view, 3, 3, 0);
		assertEquals(new Rectangle(0, 0, 11, 20), document.getSelection().getSelectedBounds());
		Editor.onEdt(() -> slider.setValue(0));
	}

	@Test
	void gradientTypeAndColormapComeFromTheCustomizer() {
		GradientToolCustomizer c = customizer("GradientTool", GradientToolCustomizer.class);
		// Switches to Radial, clicks the checkbox and sets a red-to-green colormap for the drags
		// that follow.
		Editor.onEdt(() -> {
			Editor.findButton(c, "Radial").doClick(0);
			((JCheckBox)Editor.find(c, JCheckBox.class)).doClick(0);
			Editor.app().setColormap(new LinearColormap(RED, 0xff00ff00));
		});
		Editor.click(view, 0, 0, 0);
		Editor.drag(view, 10, 10, 19, 10, 0);
		assertEquals(RED, pixel(10, 10));
		// Radial means equal distances from (10, 10) give equal colours, the centre red and the
		// edge at (19, 10) within 8 of full green.
		assertEquals(pixel(15, 10), pixel(10, 15));
		assertEquals(0xff, (pixel(19, 10) >> 8) & 0xff, 8);
		// Restores Linear and clicks the checkbox again so the next gradient test starts from the
		// previous settings.
		Editor.onEdt(() -> {
			Editor.findButton(c, "Linear").doClick(0);
			((JCheckBox)Editor.find(c, JCheckBox.class)).doClick(0);
		});
		assertTrue(Editor.find(c, JRadioButton.class) != null);
	}

	@Test
	void textComesFromTheCustomizer() {
		TextToolCustomizer c = customizer("TextTool", TextToolCustomizer.class);
		// Text set in the customizer must be used when the dialog is answered without changes.
		Editor.onEdt(() -> c.textField.setText("Yo"));
		Thread answer = Editor.answerDialog("OK", null);
		Editor.click(view, 2, 15, 0);
		assertTrue(Editor.answered(answer));
		assertEquals("Yo", document.getFloatingLayer().toString());
	}
}
