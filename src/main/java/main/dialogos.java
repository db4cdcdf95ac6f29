/*
 * A small modal dialog of check boxes with an Ok button.
 */
package main;

import java.util.HashMap;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class dialogos extends Stage {
	/**
	 * Only the Ok button sets this flag, so closing the window any other way leaves it false.
	 * Callers read it after the dialog closes.
	 */
	public boolean wasOk=false;
	private VBox campos=new VBox(5);
	private BorderPane bp=new BorderPane();
	/**
	 * The map is keyed by label. Adding a label twice shows both boxes, but getValueBoolean then
	 * reads the later one.
	 */
	private HashMap<String,CheckBox> checks=new HashMap<String,CheckBox>();

	public dialogos(String titulo,double ancho,double alto)
	{
		setTitle(titulo);
		initModality(Modality.APPLICATION_MODAL);
		bp.setPadding(new Insets(10,10,10,10));
		bp.setCenter(new ScrollPane(campos));
		setScene(new Scene(bp,ancho,alto));
	}

	public void parCheck(String etiqueta,boolean valor)
	{
		CheckBox cb=new CheckBox(etiqueta);
		cb.setSelected(valor);
		checks.put(etiqueta,cb);
		campos.getChildren().add(cb);
	}

	public void okbutton()
	{
		Button ok=new Button("Ok");
		ok.setPrefWidth(75);
		ok.setOnAction(e->{
			wasOk=true;
			close();
		});
		bp.setBottom(ok);
	}

	public boolean getValueBoolean(String etiqueta)
	{
		CheckBox cb=checks.get(etiqueta);
		// An unknown label gives false.
		return cb!=null && cb.isSelected();
	}
}
