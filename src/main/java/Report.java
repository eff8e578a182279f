/*
 * Builds a JavaFX window that lays out business-card fields as text on a 580x350 canvas and saves
 * that canvas as a PNG. Typed text, context-menu presets and a cat or dog radio choice write into
 * the shared fields tf and icon. The preview button's handler reads them, measures each string
 * with Canvas_Text to shrink its font until it fits, and draws it. The save button snapshots
 * whatever the canvas shows at that moment, so the preview should be refreshed first.
 */
import java.io.File;

import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

public class Report extends Application
{

	/**
	 * Each index pairs a label with its text field; tf[6] holds the output file name, not card
	 * text.
	 */
	Label lb[];
	TextField tf[];
	Button bt[];

	Canvas cv_preview;
	GraphicsContext gc;
	/**
	 * Canvas width as an int, set in start; Canvas_Text reads it, so text may only be measured
	 * after start has run.
	 */
	int gc_width;

	/**
	 * Indexes 0 to 5 match tf indexes and fill empty fields on preview.
	 */
	String sample_text[];
	/**
	 * Image name passed to the Image constructor, so it resolves as a classpath resource; it
	 * starts as cat to match the preselected radio button.
	 */
	String icon;

	/**
	 * As an inner class it reads gc_width from the enclosing Report to compute the x of centered
	 * and right-aligned text.
	 */
	public class Canvas_Text //□文字列を配置しよう(フォント、横幅、高さを自動調整)
	{
		int x;
		int y;

		String text;
		Text txt;

		/**
		 * Starts at the requested size and ends at the largest whole size whose text width is at
		 * most maxWidth.
		 */
		int fontsize;//変化
		/**
		 * The size at the starting font, kept so the vertical shift can compare it with the shrunk
		 * height.
		 */
		double default_textWidth;
		double textWidth;
		double default_textHeight;
		double textHeight;

		public Canvas_Text(int fontsize, int maxWidth, String text, int alignment)//initialize
		{
			this.text = text;
			this.txt = new Text(this.text);
			this.fontsize = fontsize;//初期フォントサイズ
			this.txt.setFont(Font.font("arial", this.fontsize));

			//Textのレイアウト境界から幅と高さを求める
			this.default_textWidth = txt.getLayoutBounds().getWidth();
			this.textWidth = this.default_textWidth;

			this.default_textHeight = txt.getLayoutBounds().getHeight();
			this.textHeight = this.default_textHeight;

			// Lowers the font one point at a time and measures again; text that already fits keeps
			// its starting size.
			while (this.textWidth > maxWidth)
			{
				this.fontsize--;
				this.txt.setFont(Font.font("arial", this.fontsize));
				this.textWidth = txt.getLayoutBounds().getWidth();
				this.textHeight = txt.getLayoutBounds().getHeight();
			}

			// Alignment 1 is left, 2 centered and 3 right; callers add their own margins. For
			// example, width 180 centered gives 290 - 90 = 200, and width 400 right-aligned gives
			// 580 - 400 = 180.
			if (alignment == 1) //左揃え
				this.x = 0;
			else if (alignment == 2) //中央揃え
				this.x = (int)(gc_width/2 - this.textWidth/2.0);
			else if (alignment == 3) //右揃え
				this.x = (int)(gc_width - this.textWidth);

			this.y = 0;
			// Half the height lost by shrinking. If 60 shrinks to 50, y = 5, and a caller at
			// baseline 70 draws at 65.
			this.y += (int)(this.default_textHeight/2.0 - this.textHeight/2.0);
		}
	}

    @Override
    public void start(Stage stage) throws Exception
    {
		sample_text = new String[7];
		sample_text[0] =new String("架空学園");
		sample_text[1] =new String("山田太郎");
		sample_text[2] =new String("123-4567");
		sample_text[3] =new String("東京都新宿区西新宿1-1-1");
		sample_text[4] =new String("123-456-7890");
		sample_text[5] =new String("abcde@xyz.com");
		sample_text[6] =new String("cat.png");

		icon = "cat.png";

		lb = new Label[8];
		lb[0] = new Label("所属");
		lb[1] = new Label("氏名");
		lb[2] = new Label("郵便番号");
		lb[3] = new Label("住所");
		lb[4] = new Label("電話番号");
		lb[5] = new Label("メールアドレス");
		lb[6] = new Label("アイコン");
		lb[7] = new Label("名刺用画像作成アプリです。テキストフィールドに入力してから「キャンバスを更新」ボタンを押すとキャンバスに描画されます。また、「画像を保存」ボタンを押すと画像を保存できます。\n空のテキストフィールドにはキャンバスを更新時に自動的にサンプルテキストが入ります。");

		tf = new TextField[8];
		tf[0] = new TextField();  tf[0].setPrefColumnCount(20);
		tf[1] = new TextField();  tf[1].setPrefColumnCount(20);
		tf[2] = new TextField();  tf[2].setPrefColumnCount(20);
		tf[3] = new TextField();  tf[3].setPrefColumnCount(20);
		tf[4] = new TextField();  tf[4].setPrefColumnCount(20);
		tf[5] = new TextField();  tf[5].setPrefColumnCount(20);
		tf[6] = new TextField();  tf[6].setPrefColumnCount(20);  tf[6].setPromptText("保存画像ファイル名を入力(image.png)");

		bt = new Button[2];
		bt[0] = new Button("キャンバスを更新");
		bt[1] = new Button("画像を保存");

		// These images load from the classpath by name.
		bt[0].setGraphic(new ImageView(new Image("fileicon.png")));
		bt[1].setGraphic(new ImageView(new Image("save.png")));

		bt[0].setId("preview");
		bt[1].setId("save_image");

		ContextMenu companyMenu = new ContextMenu();//所属...架空学園 or 〇〇株式会社
		ContextMenu ownerMenu = new ContextMenu();//氏名...山田太郎 or 山田花子
		ContextMenu postalMenu = new ContextMenu();//郵便番号...123-4567
		ContextMenu addressMenu = new ContextMenu();//住所...東京都新宿区西新宿1-1-1
		ContextMenu phoneMenu = new ContextMenu();//電話番号...123-456-7890
		ContextMenu mailMenu = new ContextMenu();//メールアドレス...abcde@xyz.com
		ContextMenu imageMenu = new ContextMenu();//画像ファイル名...image.png

		MenuItem schoolItem = new MenuItem ("架空学園");
		MenuItem companyItem = new MenuItem ("〇〇株式会社");
		MenuItem taroItem = new MenuItem ("山田太郎");
		MenuItem hanakoItem = new MenuItem ("山田花子");
		MenuItem postalItem = new MenuItem ("123-4567");
		MenuItem addressItem = new MenuItem ("東京都新宿区西新宿1-1-1");
		MenuItem phoneItem = new MenuItem ("123-456-7890");
		MenuItem mailItem = new MenuItem ("abcde@xyz.com");
		MenuItem imageItem = new MenuItem ("image.png");

		// Items that fill the same field share an id; the context-menu handler turns each id into
		// a tf index.
		schoolItem.setId("1");
		companyItem.setId("1");
		taroItem.setId("2");
		hanakoItem.setId("2");
		postalItem.setId("3");
		addressItem.setId("4");
		phoneItem.setId("5");
		mailItem.setId("6");
		imageItem.setId("7");

		ObservableList companyItems = companyMenu.getItems();
		companyItems.add(schoolItem);
		companyItems.add(companyItem);
		ObservableList ownerItems = ownerMenu.getItems();
		ownerItems.add(taroItem);
		ownerItems.add(hanakoItem);
		postalMenu.getItems().add(postalItem);
		addressMenu.getItems().add(addressItem);
		phoneMenu.getItems().add(phoneItem);
		mailMenu.getItems().add(mailItem);
		imageMenu.getItems().add(imageItem);

		tf[0].setContextMenu(companyMenu);
		tf[1].setContextMenu(ownerMenu);
		tf[2].setContextMenu(postalMenu);
		tf[3].setContextMenu(addressMenu);
		tf[4].setContextMenu(phoneMenu);
		tf[5].setContextMenu(mailMenu);
		tf[6].setContextMenu(imageMenu);

		RadioButton catButton = new RadioButton("猫");
		RadioButton dogButton = new RadioButton("犬");

		catButton.setId("cat");
		dogButton.setId("dog");

		catButton.setSelected(true);

		ToggleGroup iconGroup = new ToggleGroup(); //動物ラジオボタングループ
		catButton.setToggleGroup(iconGroup);
		dogButton.setToggleGroup(iconGroup);

		// Draws the border once so the canvas shows a frame before the first preview.
		cv_preview = new Canvas(580, 350);
		gc = cv_preview.getGraphicsContext2D();
		gc_width = (int)cv_preview.getWidth();
		gc.setLineWidth(1);
		// Width and height minus one keep the one-pixel stroke inside the canvas.
		gc.strokeRect(0,0,cv_preview.getWidth()-1,cv_preview.getHeight()-1);

		MyEventHandler1 buttonHandler = new MyEventHandler1();
		// Both buttons share one handler, which branches on the button id.
		bt[0].addEventHandler(ActionEvent.ANY, buttonHandler);
		bt[1].addEventHandler(ActionEvent.ANY, buttonHandler);

		MyEventHandler2 contextMenuHandler = new MyEventHandler2();
		// Each handler sits on the ContextMenu, and a chosen MenuItem reaches it as the event
		// target.
		companyMenu.addEventHandler(ActionEvent.ANY, contextMenuHandler);
		ownerMenu.addEventHandler(ActionEvent.ANY, contextMenuHandler);
		postalMenu.addEventHandler(ActionEvent.ANY, contextMenuHandler);
		addressMenu.addEventHandler(ActionEvent.ANY, contextMenuHandler);
		phoneMenu.addEventHandler(ActionEvent.ANY, contextMenuHandler);
		mailMenu.addEventHandler(ActionEvent.ANY, contextMenuHandler);
		imageMenu.addEventHandler(ActionEvent.ANY, contextMenuHandler);

		MyEventHandler3 iconHandler = new MyEventHandler3();
		// Only the icon name changes here; the canvas shows it on the next preview.
		catButton.addEventHandler(ActionEvent.ANY, iconHandler);
		dogButton.addEventHandler(ActionEvent.ANY, iconHandler);

		GridPane formPane = new GridPane(); // フォーム
		formPane.add(lb[0], 0, 0);
		formPane.add(lb[1], 0, 1);
		formPane.add(lb[2], 0, 2);
		formPane.add(lb[3], 0, 3);
		formPane.add(lb[4], 0, 4);
		formPane.add(lb[5], 0, 5);
		formPane.add(tf[0], 1, 0);
		formPane.add(tf[1], 1, 1);
		formPane.add(tf[2], 1, 2);
		formPane.add(tf[3], 1, 3);
		formPane.add(tf[4], 1, 4);
		formPane.add(tf[5], 1, 5);
		formPane.setHgap(5);
		formPane.setVgap(5);
		formPane.setPadding(new Insets(5));

		HBox animalRow = new HBox();
		ObservableList animalRowChildren = animalRow.getChildren();
		animalRowChildren.add(lb[6]);
		animalRowChildren.add(catButton);
		animalRowChildren.add(dogButton);
		animalRow.setSpacing(30);
		animalRow.setBackground(null);

		HBox saveRow = new HBox();
		ObservableList saveRowChildren = saveRow.getChildren();
		saveRowChildren.add(bt[1]);
		saveRowChildren.add(tf[6]);
		saveRow.setBackground(null);

		VBox leftColumn = new VBox(); // フォーム等表示
		ObservableList leftColumnChildren = leftColumn.getChildren();
		leftColumnChildren.add(formPane);
		leftColumnChildren.add(animalRow);
		leftColumnChildren.add(bt[0]);
		leftColumnChildren.add(saveRow);
		leftColumn.setPadding(new Insets(5));
		leftColumn.setSpacing(5);

		HBox bodyRow = new HBox(); // 本体
		ObservableList bodyRowChildren = bodyRow.getChildren();
		bodyRowChildren.add(leftColumn);
		bodyRowChildren.add(cv_preview);
		bodyRow.setBackground(null);

		VBox root = new VBox(); // 全体
		ObservableList rootChildren = root.getChildren();
		rootChildren.add(lb[7]);
		rootChildren.add(bodyRow);
		root.setPadding(new Insets(5));
		root.setSpacing(5);

		Scene scene = new Scene(root);
		scene.setFill(null);
		stage.setScene(scene);
		stage.setTitle("名刺用画像作成アプリ");
		stage.show();
	}

	private class MyEventHandler1 implements EventHandler<ActionEvent> { // 画像更新・保存
		public void handle(ActionEvent event) {
			// The cast holds only because this handler is added only to buttons.
			final String id = ((Button) event.getTarget()).getId();
			if(id.equals("preview"))
			{
				// Only the six card fields; the file-name field gets its default only when saving.
				for(int i = 0;i < 6;i++)
					if(tf[i].getText().isEmpty())
						tf[i].setText(sample_text[i]);

				//変化しない画面再描画
				gc.setFill(Color.WHITE);
				// White fill wipes the previous preview, then the border is restored, because the
				// fill covers it.
				gc.fillRect(0, 0, cv_preview.getWidth(), cv_preview.getHeight());
				gc.setLineWidth(1);//線の太さ
				gc.strokeRect(0,0,cv_preview.getWidth()-1,cv_preview.getHeight()-1);
				// Text is drawn in black, so the fill set for clearing must be replaced.
				gc.setFill(Color.BLACK);

				//所属
				Canvas_Text companyText = new Canvas_Text(52,300,tf[0].getText(),1);
				// The canvas font must be the shrunk font, or the text would be drawn at a
				// different size from the one measured.
				gc.setFont(companyText.txt.getFont());
				// Left-aligned with a 25-pixel margin; subtracting y moves the baseline up by half
				// of any shrink.
				gc.fillText(companyText.text,25 + companyText.x,70 - companyText.y);

				//氏名
				Canvas_Text ownerText = new Canvas_Text(40,200,tf[1].getText(),2);
				gc.setFont(ownerText.txt.getFont());
				// Centered across the full canvas width with no extra margin.
				gc.fillText(ownerText.text,ownerText.x,150 - ownerText.y);

				//郵便番号・住所
				Canvas_Text addressText = new Canvas_Text(35,520,"〒 " + tf[2].getText() + "  " + tf[3].getText(),3);
				gc.setFont(addressText.txt.getFont());
				// Right-aligned strings are drawn 30 pixels left of the right edge as a margin.
				gc.fillText(addressText.text,addressText.x - 30,230 - addressText.y);

				//電話番号
				Canvas_Text phoneText = new Canvas_Text(35,200,"tel " + tf[4].getText(),3);
				gc.setFont(phoneText.txt.getFont());
				gc.fillText(phoneText.text,phoneText.x - 30,280 - phoneText.y);

				//メールアドレス
				Canvas_Text mailText = new Canvas_Text(35,200,"mail " + tf[5].getText(),3);
				gc.setFont(mailText.txt.getFont());
				gc.fillText(mailText.text,mailText.x - 30,330 - mailText.y);

				//アイコン
				Image image = new Image(icon, 100, 100, true, true);
				gc.drawImage(image,420,50);
			}
			else if(id.equals("save_image"))
			{
				// Matches the canvas size so the snapshot captures the whole card.
				WritableImage image = new WritableImage((int)cv_preview.getWidth(), (int)cv_preview.getHeight());
				// Null parameters take the snapshot with default settings.
				cv_preview.snapshot(null, image);//canvas to image

				//画像保存(未入力ならimage.png)
				String text = tf[6].getText();
				// An empty name becomes image.png and is written back so the user sees which file
				// was used.
				if(text.isEmpty())
				{
					tf[6].setText("image.png");
					text = "image.png";
				}
				// A relative name resolves against the process working directory.
				File file = new File(text);
				try {
					// SwingFXUtils converts the JavaFX image to a BufferedImage, since ImageIO
					// cannot take JavaFX images.
					ImageIO.write(SwingFXUtils.fromFXImage(image, null), "png", file);
				} catch (Exception e) {
					// Any write failure shows an error dialog with the attempted name instead of
					// ending the handler with an exception.
					new Alert(Alert.AlertType.ERROR, "画像を保存できませんでした: " + text).show();
				}
			}
		}
	}

	private class MyEventHandler2 implements EventHandler<ActionEvent>
	{//テキストフィールドの編集ランチャー
		public void handle(ActionEvent event)
		{
			MenuItem target = (MenuItem)event.getTarget();
			// Ids 1 to 7 map to tf[0] to tf[6]; the item's own text is copied into the field,
			// replacing its content.
			switch(target.getId())
			{
				case "1":
					tf[0].setText(target.getText());
					break;
				case "2":
					tf[1].setText(target.getText());
					break;
				case "3":
					tf[2].setText(target.getText());
					break;
				case "4":
					tf[3].setText(target.getText());
					break;
				case "5":
					tf[4].setText(target.getText());
					break;
				case "6":
					tf[5].setText(target.getText());
					break;
				case "7":
					tf[6].setText(target.getText());
					break;
				default:

			}
		}
	}

	private class MyEventHandler3 implements EventHandler<ActionEvent>
	{//ラジオボタンアイコン変更
		public void handle(ActionEvent event)
		{
			// The cat button id selects the cat image; any other target selects the dog image.
			if (((RadioButton) event.getTarget()).getId()=="cat")
				icon = "cat.png";
			else
				icon = "dog.png";
		}
	}

    public static void main(String[] args)
    {
        // Starts the JavaFX runtime, which creates a Report and calls start on the application
        // thread.
        launch(args);
    }
}
