/*
 * Opens a window where each service from iol_servicios is linked to local control settings in
 * iol_serctrlocal. In one mode a service gets a comma-separated list of packaging ids (etiquetas);
 * in the other it gets a single referral id (referir). The left grid lists services, each with one
 * editable field. The right grid lists iol_muestras1 or iol_referir entries, depending on
 * viewEtiquetas. Clicking or focusing a row stores its index in curLine or curLine2, and
 * Establecer copies the selected right-hand id into the selected service's field. Edits are
 * written to the database as they happen, inserting the iol_serctrlocal row the first time a
 * service is saved.
 */
package norberel;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import main.cosu;
import main.iomod;
import main.iors;

import stdfields.field;

/**
 * A Stage subclass that needs go() called once after construction, because ser, work, sp and sp2
 * stay null until then and widthChange and the loaders depend on them.
 */
public class dlgserctrlocal extends Stage 
{
    /**
     * Scene width; starts at 1024 and is replaced by widthChange with the current width.
     */
    double ancho=1024; /* ancho de la ventana */
    /**
     * Width given to the services grid, always 70% of ancho; the rest goes to work.
     */
    double gridancho=0;/* ancho de grid */
    private final BorderPane bp = new BorderPane(); // al estilo swing con arreglo a los puntos cardinales
    /**
     * Three FlowPane cells per row, added row by row, so row f's cells are children 3f, 3f+1 and
     * 3f+2; row 0 is the header.
     */
    GridPane ser=null;// lista de servicios
    /**
     * One cell per row, so row f is child f; row 0 is the header.
     */
    GridPane work=null;//etiqueta o referir
    FlowPane botonera = new FlowPane(); // todos los botones
    TextArea ta = new TextArea();// area de texto para reportar errores
    /**
     * -1 means no service row is selected; otherwise it holds a data row of ser, which
     * getLineCodser reads.
     */
    int curLine =-1; //linea actual marcada en servicios
    /**
     * Row selected in work, -1 when none; Establecer needs both this and curLine.
     */
    int curLine2 = -1;//linea actual marcada en grid2
    iomod m=null;
    /**
     * True shows packaging entries and edits etiquetas; false shows referral entries and edits
     * referir.
     */
    boolean viewEtiquetas=true;
    boolean sordo=false; // evita guardar desde el listener mientras se fija el texto por codigo
    ScrollPane sp=null;
    ScrollPane sp2=null;
    TextField buscar = new TextField();
   
    public dlgserctrlocal(iomod m){ super(); this.m=m;  }
    public void go()
    { 
        bp.setPadding(new Insets(10, 10, 10, 10));
        setTitle("Control local");
        centerOnScreen();
        Scene scene= new Scene(bp, ancho, 600); //ancho alto 
        scene.getStylesheets().add("images/iofx.css");
        setScene(scene); //aplico scene
        // Every width change redoes the 70/30 split so the layout tracks the window.
        scene.widthProperty().addListener(new ChangeListener<Number>() { //cuando aumenta el ancho
            @Override 
            public void changed(ObservableValue<? extends Number> observableValue, Number oldSceneWidth, Number newSceneWidth) { widthChange(newSceneWidth.doubleValue()); }
       });  
        // With the default 1024 this gives about 717 for services and 307 for work.
        gridancho=ancho*.70f;
        ser=new GridPane();
        ser.setPrefWidth(gridancho);
        loadServicios();
        work=new GridPane();
        work.setPrefWidth(ancho-gridancho);
        if (viewEtiquetas) loadMuestras();
        
        Button emp = new Button("Empaques"); //agrego botones, primero a la botonera
        emp.setPrefWidth(75);
        emp.setPrefHeight(20);
        // Switching mode reloads both sides because the third service column changes its header
        // and the database column it edits.
        emp.setOnAction((e)->{
            viewEtiquetas=true;
            loadMuestras();
            loadServicios();
        });
        Button refe = new Button("Referir"); //agrego botones, primero a la botonera
        refe.setPrefWidth(75);
        refe.setPrefHeight(20);
        refe.setOnAction(e->{
            viewEtiquetas=false;
            loadReferir();//refresca la ventana de tabla de muestras por tablas de referir
            loadServicios();
        });
        Button esta = new Button("Establecer"); //agrego botones, primero a la botonera
        esta.setPrefWidth(75);
        esta.setPrefHeight(20);
        esta.setOnAction(e->{
            // Does nothing unless a service row and a right-hand row are both selected.
            if (curLine2>=0 && curLine>=0) 
            {
               // Work rows map one-to-one to children; the label's id is the database id set in
               // loadMuestras or loadReferir.
               FlowPane fp = (FlowPane) work.getChildren().get(curLine2);//empaque o referir
               Label l = (Label) fp.getChildren().get(0);
               // Third cell of row curLine; for example, curLine 2 reads child 8, since children 6
               // and 7 hold its code and description.
               FlowPane fp2 = (FlowPane) ser.getChildren().get((curLine*3)+2);//tercera celda de la linea
               TextField tf = (TextField) fp2.getChildren().get(0);
               String txt=tf.getText();
               // Etiquetas holds a comma-separated list, so a separator goes before the new id;
               // for example, "3" plus selected id 7 becomes "3,7".
               if (!txt.isEmpty()) txt+=",";
               // While sordo is set the text listener skips saving during setText, so only the
               // explicit save below runs.
               sordo=true;
               if (viewEtiquetas) 
               {  
                  txt+=l.getId();//el seleccionado
                  tf.setText(txt); 
                  saveEtiquetaCnf(getLineCodser(),txt);
               }
               else
               {
                  // Referir holds a single id, so the current text is replaced instead of appended
                  // to.
                  txt = l.getId();
                  tf.setText(txt);
                  saveReferirCnf(getLineCodser(),txt);
               }
               sordo=false;
            }

        });
        Button fil = new Button("Filtrar"); //agrego botones, primero a la botonera
        fil.setPrefWidth(75);
        fil.setPrefHeight(20);
        fil.setOnAction(e->{
            loadServicios();
        });

        botonera.setHgap(10);
        botonera.getChildren().add(emp);
        botonera.getChildren().add(refe);
        botonera.getChildren().add(esta);
        botonera.getChildren().add(new Label("FILTRO:"));
        botonera.getChildren().add(buscar);
        botonera.getChildren().add(fil);
        bp.setTop(botonera);

        sp= new ScrollPane(ser);
        sp.setPrefWidth(gridancho);
        sp.setFitToHeight(true);
        sp2= new ScrollPane(work);
        sp2.setPrefWidth(work.getPrefWidth());
        sp2.setFitToHeight(true);

        bp.setCenter(sp);
        ta.setPrefWidth(ancho-20);
        ta.setPrefRowCount(1);
        bp.setBottom(ta);
        bp.setRight(sp2);
        // Blocks until the window is closed.
        showAndWait(); //mostrar y esperar
    }

    /**
     * Reads the service code from the first cell of row curLine; curLine must be a data row (1 or
     * more), since 0 is the header and -1 gives a negative index.
     */
    private String getLineCodser()
    {
      FlowPane fp2 = (FlowPane) ser.getChildren().get(curLine*3);//primera celda de la linea actual
      Label lcodser = (Label) fp2.getChildren().get(0);
      return(lcodser.getText());
    }
    /**
     * Inserts an iol_serctrlocal row for codser if the lookup finds none, otherwise updates
     * etiquetas in the existing one. Both branches also store getSucursal_number() and pass the
     * executed statement, rs.queryDone, to para_file.
     */
    private void saveEtiquetaCnf(String codser,String txt)
    {
      cosu dc = new cosu(m);
      iors rs = m.getIODB();
      rs.sqlselect("Select id from iol_serctrlocal where codser='"+codser+"'");
      if (rs.eof) 
      {
         rs.BeginInsert("iol_serctrlocal");
         rs.fc("codser",codser);
         rs.fc("etiquetas",txt); 
         rs.fc("sucursal", m.env.getSucursal_number());
         rs.EndInsert();
         dc.para_file("iol_serctrlocal","",rs.queryDone);
      }
      else
      {
          rs.BeginUpdate("iol_serctrlocal");
          rs.fc("etiquetas",txt);
          rs.fc("sucursal", m.env.getSucursal_number());
          rs.EndUpdate("where codser='"+codser+"'");
          dc.para_file("iol_serctrlocal","",rs.queryDone);
      }
      rs.close();
    }
    /**
     * Same insert-or-update as saveEtiquetaCnf, but it writes the numeric referir column from
     * field.toint(txt).
     */
    private void saveReferirCnf(String codser,String txt)
    {
        cosu dc = new cosu(m);
        iors rs = m.getIODB();
        rs.sqlselect("Select id from iol_serctrlocal where codser='"+codser+"'");
        if (rs.eof) 
        {
         rs.BeginInsert("iol_serctrlocal");
         rs.fc("codser",codser);
         rs.fn("referir", field.toint(txt));
         rs.fc("sucursal", m.env.getSucursal_number());
         rs.EndInsert();
         dc.para_file("iol_serctrlocal","",rs.queryDone);
        }
        else
        {
          rs.BeginUpdate("iol_serctrlocal");
          rs.fn("referir", field.toint(txt));
          rs.fc("sucursal", m.env.getSucursal_number());
          rs.EndUpdate("where codser='"+codser+"'");
          dc.para_file("iol_serctrlocal","",rs.queryDone);
        }
        rs.close();
    }
    /**
     * Called by the scene width listener; 1200, for example, gives about 840 and 360. Ser is
     * rebuilt because its label and field widths are fixed from gridancho when created.
     */
    public void widthChange(double size) //cuando se cambia el tamaño 
    { 
       ancho=size;
       gridancho=ancho*.70f;
       ser.setPrefWidth(gridancho);
       work.setPrefWidth(ancho-gridancho);
       sp.setPrefWidth(gridancho);
       sp2.setPrefWidth(ancho-gridancho);
       loadServicios();
    }
    /**
     * Appends tag to the first style class of every ser cell whose id equals xline, so all three
     * cells of the row change together; flowpane-myfp becomes flowpane-myfpselline. Header cells
     * have no id and are skipped, and every cell with an id got a style class from createfp.
     */
    private void markline(int xline,String tag)
    {
        ser.getChildren().stream().forEach(n->{
            if (n.getId()!=null&&!n.getId().isEmpty())
            {
              if (xline==field.toint(n.getId())) 
              {
                 String cc= n.getStyleClass().get(0);
                 cc+=tag; //selline
                 n.getStyleClass().set(0, cc);
              }
            }
        });
    }
    /**
     * Undoes markline by removing tag from that class name.
     */
    private void unmark(int xline,String tag)
    {
        ser.getChildren().stream().forEach(n->{
            if (n.getId()!=null&&!n.getId().isEmpty())
            {
              if (xline==field.toint(n.getId())) 
              {
                 String cc= n.getStyleClass().get(0);
                 cc=cc.replace(tag, "");
                 n.getStyleClass().set(0, cc);
              }
            }
        });
    }
    /**
     * Same as markline, on the work grid and for curLine2.
     */
    private void markline2(int xline,String tag)
    {
        work.getChildren().stream().forEach(n->{
            if (n.getId()!=null&&!n.getId().isEmpty())
            {
              if (xline==field.toint(n.getId())) 
              {
                 String cc= n.getStyleClass().get(0);
                 cc+=tag; //selline
                 n.getStyleClass().set(0, cc);
              }
            }
        });
    }
    /**
     * Same as unmark, on the work grid.
     */
    private void unmark2(int xline,String tag)
    {
        work.getChildren().stream().forEach(n->{
            if (n.getId()!=null&&!n.getId().isEmpty())
            {
              if (xline==field.toint(n.getId())) 
              {
                 String cc= n.getStyleClass().get(0);
                 cc=cc.replace(tag, "");
                 n.getStyleClass().set(0, cc);
              }
            }
        });
    }
    /**
     * Wraps n in a cell. With f below 0 it is a header cell with no style, id or handler;
     * otherwise id f ties the cell to its row and a press moves the selection there.
     */
    private FlowPane createfp(int f,Node n)
    {
        FlowPane fp = new FlowPane(n);
        if (f>=0)
        {
          fp.getStyleClass().add("flowpane-myfp");
          fp.setId(field.tostr(f));
          fp.setOnMousePressed((me)->{//al pulsar se selecciona la linea
              if (!me.isConsumed())
              {
                 me.consume();
                 if (curLine!=-1) unmark(curLine,"selline");//si habia una antes
                 curLine=f;//la actual
                 markline(curLine,"selline"); //marcar la actual
              }
          });
        }
        return(fp);
    }
    /**
     * Like createfp, but the selection goes to curLine2 in the work grid.
     */
    private FlowPane createfp2(int f,Node n)
    {
        FlowPane fp = new FlowPane(n);
        if (f>=0)
        {
          fp.getStyleClass().add("flowpane-myfp");
          fp.setId(field.tostr(f));
          fp.setOnMousePressed((me)->{//al pulsar se selecciona la linea
              if (!me.isConsumed())
              {
                 me.consume();
                 if (curLine2!=-1) unmark2(curLine2,"selline");//si habia una antes
                 curLine2=f;//la actual
                 markline2(curLine2,"selline"); //marcar la actual
              }
          });
        }
        return(fp);
    }
    private void loadServicios()
    {
        // Keeps services whose descrip contains the typed text; single quotes are doubled, so
        // o'neil is searched as o''neil.
        String tbuscar = buscar.getText();
        String where = "";
        if (!tbuscar.isEmpty()) where = "where instr(descrip,'"+tbuscar.replace("'", "''")+"')>0";
        
        // The grid is rebuilt from scratch, so row numbers and cell indices restart each call and
        // no row stays selected.
        ser.getChildren().clear();
        curLine=-1;
        int f=0;
        ser.add(createfp(-1, new Label("SERVICIO")),0,f);
        ser.add(createfp(-1, new Label("DESCRIPCION")),1,f);
        if (viewEtiquetas)
           ser.add(createfp(-1, new Label("ETIQUETAS")),2,f);
        else
           ser.add(createfp(-1, new Label("REFERIR")),2,f);
        f++;
        iors rs = m.getIODB();
        // Second recordset for the per-service lookup, leaving rs to the outer loop.
        iors rs2 = m.getIODB();
        rs.sqlselect("Select * from iol_servicios "+where+" order by lower(descrip)");
        while(!rs.eof)
        {
            Label cs = new Label(rs.get("codser"));
            Label de = new Label(rs.get("descrip").toLowerCase());
         
            ser.add(createfp(f,cs),0,f);
            cs.setPrefWidth(gridancho*.05f);
            ser.add(createfp(f,de),1,f);
            de.setPrefWidth(gridancho*.35f);
            
            rs2.sqlselect("Select * from iol_serctrlocal where codser='"+rs.get("codser")+"'");
            if (viewEtiquetas)
            {
              TextField eti = new TextField(rs2.get("etiquetas"));
              eti.setId(field.tostr(f));
              // Saves every change except those made by code while sordo is set; it is added after
              // the initial text, so loading doesn't save. It writes to the row in curLine, which
              // the focus listener below sets when this field gains focus.
              eti.textProperty().addListener((ov, oldValue, newValue) ->
              {
                 if (!sordo)
                 {
                    String codser=getLineCodser();
                    saveEtiquetaCnf(codser,newValue);
                 }
              });
              eti.focusedProperty().addListener((obs, oldPropertyValue, newPropertyValue) ->
              {
                if (newPropertyValue) //solo si pasa a tener el foco.
                {
                   if (curLine!=-1) unmark(curLine,"selline");//si habia una antes
                   // The field's id is its row number, set above.
                   curLine= field.toint(eti.getId());
                   markline(curLine, "selline"); //linea actual/referencia
                }
              });
              eti.setPrefWidth(gridancho*.40f);
              ser.add(createfp(f,eti),2,f); 
            }
            else
            {
              // In referir mode the field shows the stored referir value and takes 20% of
              // gridancho instead of 40%.
              TextField ref = new TextField(rs2.get("referir"));
              ref.setPrefWidth(gridancho*.20f);
              ref.setId(field.tostr(f));
              ref.textProperty().addListener((ov, oldValue, newValue) ->
              {
                 if (!sordo)
                 {
                    String codser=getLineCodser();
                    saveReferirCnf(codser,newValue); 
                 }
              });
              ref.focusedProperty().addListener((obs, oldPropertyValue, newPropertyValue) ->
              {
                if (newPropertyValue) //solo si pasa a tener el foco.
                {
                   if (curLine!=-1) unmark(curLine,"selline");//si habia una antes
                   curLine= field.toint(ref.getId());
                   markline(curLine, "selline"); //linea actual/referencia
                }
              });
              ser.add(createfp(f,ref),2,f);
            }
            f++;
            rs.movenext();
        }
        rs.close();
        rs2.close();
    }
    private void loadMuestras()
    {
      // Row f of work is child f, which Establecer relies on; each label shows descrip-id and
      // carries the id as its node id, the value appended to etiquetas.
      work.getChildren().clear();
      curLine2=-1;
      int f=0;
      work.add(createfp(-1, new Label("EMPAQUES")),0,f);
      f++;
      iors rs = m.getIODB();
      
      rs.sqlselect("Select * from iol_muestras1 order by lower(descrip)");
      while(!rs.eof)
      {
        Label l = new Label(rs.get("descrip").toLowerCase()+"-"+rs.get("id"));
        l.setId(rs.get("id"));
        work.add(createfp2(f, l),0,f);
        f++;
        rs.movenext();
      }
      rs.close();
    }
    private void loadReferir()
    {
      work.getChildren().clear();
      curLine2=-1;
      int f=0;
      work.add(createfp(-1, new Label("REFERIR")),0,f);
      f++;
      iors rs = m.getIODB();
      
      rs.sqlselect("Select * from iol_referir order by lower(descrip)");
      while(!rs.eof)
      {
        // Same layout as loadMuestras, but the label reads id-descrip and its id becomes the
        // referir value.
        Label l = new Label(rs.get("id")+"-"+rs.get("descrip").toLowerCase());
        l.setId(rs.get("id"));
        work.add(createfp2(f, l),0,f);
        f++;
        rs.movenext();
      }
      rs.close();
    }
    
    /**
     * Shows t in the bottom text area; runLater lets callers on other threads have it set on the
     * JavaFX thread.
     */
    protected void info(String t)
    {
        Platform.runLater(()->ta.setText(t));
    }
}
