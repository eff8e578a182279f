/*
 * Exercises a JavaFX form-and-canvas application through its public fields. Each test builds a
 * fresh Report on a new Stage, then drives its text fields, buttons and radio buttons. It checks
 * field contents, saved PNG files and pixels read back from canvas snapshots. Every UI step runs
 * through fx, which blocks the JUnit thread until the FX thread finishes, so assertions failing
 * inside it fail the test. The toolkit starts once per class, and each stage is hidden after its
 * test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.image.PixelReader;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ReportTest
{
	/**
	 * Lets lambdas passed to fx throw checked exceptions, so test bodies can call throwing code
	 * directly.
	 */
	interface FxAction
	{
		void run() throws Exception;
	}

	Report report;
	Stage stage;

	@BeforeAll
	static void startToolkit()
	{
		Platform.startup(() -> {});
		// Otherwise hiding the last stage in closeStage could end the FX runtime, leaving later
		// tests with no FX thread to run on.
		Platform.setImplicitExit(false);
	}

	// Runs the action on the FX thread and rethrows what it threw.
	static void fx(FxAction action) throws Throwable
	{
		FutureTask<Void> task = new FutureTask<>(() -> { action.run(); return null; });
		Platform.runLater(task);
		try
		{
			// The 30-second limit turns a stuck FX action into a timeout instead of a hang, and
			// unwrapping the cause lets assertion failures surface as themselves.
			task.get(30, TimeUnit.SECONDS);
		}
		catch (ExecutionException e)
		{
			throw e.getCause();
		}
	}

	@BeforeEach
	void startReport() throws Throwable
	{
		fx(() -> { report = new Report(); stage = new Stage(); report.start(stage); });
	}

	@AfterEach
	void closeStage() throws Throwable
	{
		fx(() -> stage.hide());
	}

	Color iconColor() throws Throwable
	{
		// A one-element array lets the lambda hand back a result, since captured locals must be
		// effectively final.
		Color[] color = new Color[1];
		// Samples the single pixel at (470, 100) of a canvas snapshot, the point the icon tests
		// compare against expected colours.
		fx(() -> color[0] = report.cv_preview.snapshot(null, null).getPixelReader().getColor(470, 100));
		return color[0];
	}

	static void assertColor(int red, int green, int blue, Color color)
	{
		// Compares each channel on the 0–255 scale with a tolerance of 2, so an expected 128
		// accepts any rounded value from 126 to 130.
		assertEquals(red, (int)Math.round(color.getRed() * 255), 2);
		assertEquals(green, (int)Math.round(color.getGreen() * 255), 2);
		assertEquals(blue, (int)Math.round(color.getBlue() * 255), 2);
	}

	@Test
	void startShowsFormAndCanvas() throws Throwable
	{
		fx(() ->
		{
			assertTrue(stage.isShowing());
			assertEquals("名刺用画像作成アプリ", stage.getTitle());
			assertEquals(7, stage.getScene().getRoot().lookupAll(".text-field").size());
			assertEquals(580, report.cv_preview.getWidth());
			assertEquals(350, report.cv_preview.getHeight());
		});
	}

	@Test
	void saveWritesCanvasAsPng(@TempDir Path dir) throws Throwable
	{
		File named = dir.resolve("card.png").toFile();
		File fallback = new File("image.png");
		// Saving with an empty path should write image.png in the working directory, so a file
		// already there would make the check meaningless and be deleted by the finally block.
		assertFalse(fallback.exists(), "image.png is in the way");
		try
		{
			fx(() ->
			{
				report.tf[6].setText(named.getPath());
				// The first fire saves to the named path; after the field is cleared, the second
				// fire should write image.png and put that name back in the field.
				report.bt[1].fire();
				report.tf[6].setText("");
				report.bt[1].fire();
				assertEquals("image.png", report.tf[6].getText());
			});
			for (File file : new File[] { named, fallback })
			{
				BufferedImage image = ImageIO.read(file);
				assertEquals(580, image.getWidth());
				assertEquals(350, image.getHeight());
			}
		}
		finally
		{
			fallback.delete();
		}

		// The parent directory "missing" is never created, so this save must fail and leave no
		// file.
		File unwritable = dir.resolve("missing").resolve("card.png").toFile();
		fx(() ->
		{
			report.tf[6].setText(unwritable.getPath());
			report.bt[1].fire();
			// The error report is found among open windows as the first one whose scene root is a
			// DialogPane.
			Window dialog = Window.getWindows().stream().filter(w -> w.getScene().getRoot() instanceof DialogPane).findFirst().orElse(null);
			assertNotNull(dialog, "the failed save is not reported");
			dialog.hide();
		});
		assertFalse(unwritable.exists());
	}

	@Test
	void contextMenuItemsFillTheirOwnField() throws Throwable
	{
		fx(() ->
		{
			// Firing each context-menu item of all seven fields must put that item's text into the
			// same field, and the last item fired per field leaves the values checked below.
			for (int i = 0; i < 7; i++)
				for (MenuItem item : report.tf[i].getContextMenu().getItems())
				{
					item.fire();
					assertEquals(item.getText(), report.tf[i].getText());
				}
			assertEquals("〇〇株式会社", report.tf[0].getText());
			assertEquals("image.png", report.tf[6].getText());
		});
	}

	@Test
	void updateFillsEmptyFieldsAndDrawsCard() throws Throwable
	{
		fx(() ->
		{
			// Fields 0 and 4 keep typed text, while empty fields 1, 2, 3 and 5 should take their
			// sample_text entries and field 6 stays empty.
			report.tf[0].setText("テスト商事");
			report.tf[4].setText("000-000-0000");
			report.bt[0].fire();
			assertEquals("テスト商事", report.tf[0].getText());
			assertEquals("000-000-0000", report.tf[4].getText());
			for (int i : new int[] { 1, 2, 3, 5 })
				assertEquals(report.sample_text[i], report.tf[i].getText());
			assertEquals("", report.tf[6].getText());

			PixelReader pixels = report.cv_preview.snapshot(null, null).getPixelReader();
			// For each baseline, a 25-pixel band above it is scanned across x 5 to 574; a pixel
			// counts as text when its RGB components sum below 0.9, so (0.3, 0.3, 0.2) summing to
			// 0.8 passes.
			for (int baseline : new int[] { 70, 150, 230, 280, 330 })
			{
				boolean dark = false;
				for (int y = baseline - 25; y < baseline && !dark; y++)
					for (int x = 5; x < 575 && !dark; x++)
					{
						Color c = pixels.getColor(x, y);
						dark = c.getRed() + c.getGreen() + c.getBlue() < 0.9;
					}
				assertTrue(dark, "no text on the line at " + baseline);
			}
		});
		// The default drawing must show the same colour that choosing #cat gives below.
		assertColor(255, 128, 0, iconColor());
	}

	@Test
	void iconChoiceChangesTheDrawnIcon() throws Throwable
	{
		fx(() ->
		{
			((RadioButton)stage.getScene().lookup("#dog")).fire();
			report.bt[0].fire();
		});
		assertColor(0, 96, 255, iconColor());
		fx(() ->
		{
			((RadioButton)stage.getScene().lookup("#cat")).fire();
			report.bt[0].fire();
		});
		assertColor(255, 128, 0, iconColor());
	}

	@Test
	void canvasTextFitsAndAligns() throws Throwable
	{
		fx(() ->
		{
			// With a 1000-pixel limit, "abc" fits at size 20, so the font stays 20 and both
			// offsets are zero.
			Report.Canvas_Text fits = report.new Canvas_Text(20, 1000, "abc", 1);
			assertEquals(20, fits.fontsize);
			assertEquals(0, fits.x);
			assertEquals(0, fits.y);

			String wide = "東京都新宿区西新宿1-1-1";
			// Size 52 in 200 pixels must shrink to the largest size whose width still fits; one
			// size larger must exceed 200.
			Report.Canvas_Text shrunk = report.new Canvas_Text(52, 200, wide, 1);
			assertTrue(shrunk.fontsize < 52);
			assertTrue(shrunk.textWidth <= 200);
			assertTrue(report.new Canvas_Text(shrunk.fontsize + 1, 1000, wide, 1).textWidth > 200);
			// y must be half the height lost by shrinking, truncated to int, which centres the
			// smaller text vertically in the original line height.
			double lost = report.new Canvas_Text(52, 1000, wide, 1).textHeight - report.new Canvas_Text(shrunk.fontsize, 1000, wide, 1).textHeight;
			assertEquals((int)(lost / 2), shrunk.y);
			assertTrue(shrunk.y > 0);

			// Alignment 2 centres on x 290, half the 580-wide canvas, and 3 ends text at 580; 0
			// and 4 both leave x at 0.
			Report.Canvas_Text centred = report.new Canvas_Text(20, 1000, "abc", 2);
			assertEquals((int)(290 - centred.textWidth / 2), centred.x);
			Report.Canvas_Text right = report.new Canvas_Text(20, 1000, "abc", 3);
			assertEquals((int)(580 - right.textWidth), right.x);
			assertEquals(0, report.new Canvas_Text(20, 1000, "abc", 0).x);
			assertEquals(0, report.new Canvas_Text(20, 1000, "abc", 4).x);
		});
	}
}
