/*
 * A JavaFX window with two tabs for receiving samples at the current branch: one tab takes single
 * samples by a scanned 8-character number, the other opens a manifest, ticks off its samples and
 * then closes it. go() builds both tabs, fills the pending grids from the database and blocks in
 * showAndWait until the window is closed. The sample tab keeps the list muestras and the grid
 * pendiente in step. The manifest tab redraws pendienteMani either as a list of manifests or as
 * the samples of maniSeleccionado, and ckbotones enables the buttons that fit that state. Button
 * actions pass through dolater into process, and manifest XML files chosen on disk are inserted by
 * leer_manifiesto.
 */
package norberel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraintsBuilder;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import main.cosu;
import main.iomod;
import main.iors;
import main.myxml;

import stdfields.dfield;
import stdfields.field;

/**
 *
 * entrada de muestras
 *
 */
public class checkin extends Stage {

    /**
     * Starting scene width; go reads it once when sizing controls, so later updates from
     * widthChange do not resize controls already built.
     */
    double ancho = 1024;
    double anchoGrid = 0;

    iomod m = null;
    TextField num_muestra = new TextField();
    TextField num_mani = new TextField();

    private BorderPane bp = new BorderPane();
    private BorderPane bp_mani = new BorderPane();

    TextArea ta = new TextArea();
    TextArea ta_mani = new TextArea();
    /**
     * Set while a field is cleared from code so the text listeners ignore the change that the
     * clearing itself fires.
     */
    boolean sordo = false;

    TabPane main = new TabPane();
    Tab tmuestras = new Tab();
    Tab tmanifiestos = new Tab();

    /**
     * Index into muestras of the highlighted row in pendiente, or -1 when nothing is selected.
     */
    int curLine = -1;
    /**
     * Grid row of the highlighted cell row in pendienteMani; row 0 is the header, so data rows
     * start at 1, and -1 means none.
     */
    int curLine3 = -1;

    GridPane pendiente = new GridPane();
    GridPane pendienteMani = new GridPane();

    /**
     * Pending samples listed on the sample tab; each successful scan removes its entry.
     */
    protected ArrayList<infoDespli> muestras = new ArrayList<infoDespli>();
    /**
     * Samples of the opened manifest; an entry's passed flag records that it was scanned, and
     * cierre checks in only those entries.
     */
    protected ArrayList<infoDespli> muestrasMani = new ArrayList<infoDespli>();

    FlowPane his_botonera = new FlowPane();
    /**
     * Number of the opened manifest; empty means no manifest is open and the manifest tab shows
     * the manifest list.
     */
    String maniSeleccionado = "";
    Button apertura = new Button("Apertura");
    Button cierre = new Button("Cierre");
    Button usb = new Button("Leer Llave");

    private TextArea infoJob = new TextArea();

    public checkin(iomod m) {
        this.m = m;
    }

    /**
     * Posts the text through Platform.runLater, so the message area is updated on the JavaFX
     * application thread whichever thread calls this.
     */
    protected void info(String t) {
        Platform.runLater(() -> ta.setText(t));
    }

    protected void infoMani(String t) {
        Platform.runLater(() -> ta_mani.setText(t));
    }

    /**
     * With no manifest open, Apertura and Leer Llave are enabled while Cierre and the scan field
     * are disabled; with one open the states are reversed.
     */
    protected void ckbotones() {
        apertura.setDisable(!maniSeleccionado.isEmpty());
        cierre.setDisable(maniSeleccionado.isEmpty());
        usb.setDisable(!maniSeleccionado.isEmpty());
        num_mani.setDisable(maniSeleccionado.isEmpty());
    }

    /**
     * Builds both tabs, loads their data and then shows the window modally; showAndWait does not
     * return until the window closes.
     */
    public void go() {
        tmuestras.setText("Entrada de muestras");
        tmanifiestos.setText("Entrada de manifiestos");
        main.getTabs().add(tmuestras);
        main.getTabs().add(tmanifiestos);

        bp.setPadding(new Insets(10, 10, 10, 10));
        // The info pane takes a fifth of the screen width, is read-only and skipped by focus
        // traversal so that keyboard focus stays on the scan field.
        infoJob.setPrefWidth(m.env.screenWidth * .2);
        infoJob.setEditable(false);
        infoJob.setFocusTraversable(false);
        bp.setRight(infoJob);

        bp_mani.setPadding(new Insets(10, 10, 10, 10));

        setTitle("Entrada de muestras (checkin)");
        centerOnScreen();

        Scene scene = new Scene(main, ancho, 600);
        scene.getStylesheets().add("images/iofx.css");
        setScene(scene);

        scene.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number oldSceneWidth, Number newSceneWidth) {
                widthChange(newSceneWidth.doubleValue());
            }
        });

        num_muestra.setPrefWidth(ancho - 20);
        // Acts only when the text reaches exactly 8 characters, as a scanner types them one by
        // one; shorter and longer text is ignored.
        num_muestra.textProperty().addListener((ov, oldValue, newValue) -> {
            if (!sordo) {
                String n = newValue;
                if (n.length() == 8) {
                    eti_orden etio = new eti_orden();
                    etio.setIoMod(m);
                    etio.doInicial2(n);
                    // An error from loading means the number is unknown, so the field is cleared
                    // and nothing is checked in.
                    if (!etio.lastError.isEmpty()) {
                        info("Muestra no aparece");
                        clearNumMuestra();
                        return;
                    }
                    StringBuilder sb = new StringBuilder();
                    etio.getInfo(sb);
                    infoJob.setText(sb.toString());
                    // Check-in runs only after the sample's details have been shown in infoJob; a
                    // second error from checkIn is reported but leaves the field filled.
                    etio.checkIn();

                    if (!etio.lastError.isEmpty()) {
                        info(etio.lastError);
                    } else {
                        // Drops the scanned number from the pending list and redraws the grid
                        // after each removal so the screen matches muestras.
                        for (int x = 0; x < muestras.size(); x++) {
                            if (muestras.get(x).num_muestra.equals(n)) {
                                muestras.remove(x);
                                despliMuestras();
                            }
                        }
                        clearNumMuestra();
                        info("Ok:" + n);
                    }
                }
            }
        });

        num_mani.setPrefWidth(ancho - 20);
        // Scanning on the manifest tab only marks the first matching entry as passed and redraws;
        // the database is untouched until cierre.
        num_mani.textProperty().addListener((ov, oldValue, newValue) -> {
            if (!sordo) {
                String n = newValue;
                if (n.length() == 8) {
                    for (int x = 0; x < muestrasMani.size(); x++) {
                        if (muestrasMani.get(x).num_muestra.equals(n)) {

                            muestrasMani.get(x).passed = true;
                            loadPendienteMani();

                            clearNumMuestra2();
                            infoMani("Ok");
                            return;
                        }
                    }
                    // Reached only when no entry matched, because a match returns from inside the
                    // loop.
                    clearNumMuestra2();
                    infoMani("Muestra no existe en el manifiesto");
                }
            }
        });

        pendiente.setPrefWidth(anchoGrid - 40);
        pendiente.getStyleClass().add("gridpane-browse");
        pendiente.setPadding(new Insets(2, 2, 2, 2));
        pendiente.setHgap(2);
        pendiente.setVgap(2);

        // The four sample columns share the width 20/20/30/30, summing to 100 percent.
        pendiente.getColumnConstraints().add(0, ColumnConstraintsBuilder.create().percentWidth(20.0).build());
        pendiente.getColumnConstraints().add(1, ColumnConstraintsBuilder.create().percentWidth(20.0).build());
        pendiente.getColumnConstraints().add(2, ColumnConstraintsBuilder.create().percentWidth(30.0).build());
        pendiente.getColumnConstraints().add(3, ColumnConstraintsBuilder.create().percentWidth(30.0).build());

        pendienteMani.setPrefWidth(anchoGrid - 40);
        pendienteMani.getStyleClass().add("gridpane-browse");
        pendienteMani.setPadding(new Insets(2, 2, 2, 2));
        pendienteMani.setHgap(2);
        pendienteMani.setVgap(2);

        apertura.setPrefWidth(75);
        apertura.setPrefHeight(20);
        apertura.setOnAction(e -> dolater("apertura"));

        cierre.setDisable(true);
        cierre.setPrefWidth(75);
        cierre.setPrefHeight(20);
        cierre.setOnAction(e -> dolater("cierre"));

        usb.setPrefWidth(75);
        usb.setPrefHeight(20);
        usb.setOnAction(e -> dolater("leer_llave"));

        his_botonera.getChildren().add(apertura);
        his_botonera.getChildren().add(cierre);
        his_botonera.getChildren().add(usb);
        his_botonera.getChildren().add(num_mani);

        ckbotones();

        bp.setTop(num_muestra);
        bp_mani.setTop(his_botonera);

        bp.setCenter(pendiente);
        bp_mani.setCenter(pendienteMani);

        ta.setPrefWidth(ancho - 20);
        ta.setPrefRowCount(1);
        bp.setBottom(ta);
        ta_mani.setPrefWidth(ancho - 20);
        ta_mani.setPrefRowCount(1);
        bp_mani.setBottom(ta_mani);

        tmuestras.setContent(bp);
        tmanifiestos.setContent(bp_mani);

        // The pending list must be loaded before despliMuestras draws it; the manifest tab loads
        // itself in list mode because maniSeleccionado is still empty.
        loadPendiente();
        despliMuestras();

        loadPendienteMani();

        showAndWait();
    }

    /**
     * Runs later on the application thread, so the field is not changed while its own listener is
     * still running; sordo keeps the clear from being treated as a scan.
     */
    private void clearNumMuestra() {
        Platform.runLater(() -> {
            sordo = true;
            num_muestra.setText("");
            sordo = false;
            num_muestra.requestFocus();
        });
    }

    private void clearNumMuestra2() {
        Platform.runLater(() -> {
            sordo = true;
            num_mani.setText("");
            sordo = false;
            num_mani.requestFocus();
        });
    }

    /**
     * Defers the action so the button handler returns before any database work or dialog starts.
     */
    private void dolater(String msg) {
        Platform.runLater(() -> process(msg));
    }

    public void widthChange(double size) {
        ancho = size;
    }

    /**
     * Appends tag to the first style class of each cell whose id equals xline, for example turning
     * "flowpane-myfp" into "flowpane-myfpselline"; header cells have no id and are skipped.
     */
    private void markline(int xline, String tag) {
        pendiente.getChildren().stream().forEach((n) -> {
            if (n.getId() != null && !n.getId().isEmpty()) {
                if (xline == field.toint(n.getId())) {
                    String cc = n.getStyleClass().get(0);
                    cc = cc + tag;
                    n.getStyleClass().set(0, cc);
                }
            }
        });
    }

    /**
     * Reverses markline by removing every occurrence of tag from the first style class of the
     * row's cells.
     */
    private void unmark(int xline, String tag) {
        pendiente.getChildren().stream().forEach((n) -> {
            if (n.getId() != null && !n.getId().isEmpty()) {
                if (xline == field.toint(n.getId())) {
                    String cc = n.getStyleClass().get(0);
                    cc = cc.replace(tag, "");
                    n.getStyleClass().set(0, cc);
                }
            }
        });
    }

    /**
     * A negative f builds a header cell with no style, id or click handler; otherwise the id holds
     * f so markline and unmark can find every cell of that row.
     */
    private FlowPane createfp(int f, Node n) {
        FlowPane fp = new FlowPane(n);
        if (f >= 0) {
            fp.getStyleClass().add("flowpane-myfp");
            fp.setId(field.tostr(f));
            // Consuming the press stops it from being handled again; the click then moves the
            // highlight from the previous row to this one.
            fp.setOnMousePressed((me) -> {
                if (!me.isConsumed()) {
                    me.consume();

                    if (curLine != -1) {
                        unmark(curLine, "selline");
                    }
                    curLine = f;
                    markline(curLine, "selline");
                }
            });
        }
        return fp;
    }

    /**
     * Rebuilds the grid from scratch: header at row 0, then each muestras entry x at grid row x +
     * 1 with cell ids x.
     */
    private void despliMuestras() {
        pendiente.getChildren().clear();

        int f = 0;
        pendiente.add(createfp(-1, new Label("Muestra")), 0, f);
        pendiente.add(createfp(-1, new Label("Orden")), 1, f);
        pendiente.add(createfp(-1, new Label("Paciente")), 2, f);
        pendiente.add(createfp(-1, new Label("Descripcion")), 3, f);
        f++;

        for (int x = 0; x < muestras.size(); x++) {
            pendiente.add(createfp(x, new Label(muestras.get(x).num_muestra)), 0, f);
            pendiente.add(createfp(x, new Label(muestras.get(x).orden)), 1, f);
            pendiente.add(createfp(x, new Label(muestras.get(x).paciente)), 2, f);
            pendiente.add(createfp(x, new Label(muestras.get(x).descripMuestra)), 3, f);
            f++;
        }
    }

    /**
     * Lists up to 50 samples not yet checked in whose number starts with this branch's number;
     * each row is expanded into display data through eti_orden.
     */
    private void loadPendiente() {

        muestras.clear();

        iors rs = m.getIODB();
        rs.sqlselect("Select * from iol_ordenesmuestras where checkin='n' and left(num_muestra,2)='" + m.env.getSucursal_number() + "' limit 50");
        while (!rs.eof) {

            infoDespli tmp = new infoDespli();

            eti_orden etio = new eti_orden();
            etio.setIoMod(m);
            etio.doInicial2(rs.get("num_muestra"));
            etio.fillCheckDespli(tmp);
            muestras.add(tmp);

            rs.movenext();
        }
        rs.close();
    }

    /**
     * Same as createfp, but the id is the grid row f rather than a list index, and the click
     * highlights rows of pendienteMani.
     */
    private FlowPane createfp3(int f, Node n) {
        FlowPane fp = new FlowPane(n);
        if (f >= 0) {
            fp.getStyleClass().add("flowpane-myfp");
            fp.setId(field.tostr(f));
            fp.setOnMousePressed((me) -> {
                if (!me.isConsumed()) {
                    me.consume();

                    if (curLine3 != -1) {
                        unmark3(curLine3, "selline");
                    }
                    curLine3 = f;
                    markline3(curLine3, "selline");
                }
            });
        }
        return fp;
    }

    private void markline3(int xline, String tag) {
        pendienteMani.getChildren().stream().forEach((n) -> {
            // The extra check on an empty style class is needed because passed rows have their
            // classes cleared, so get(0) would fail; those rows cannot be highlighted.
            if (n.getId() != null && !n.getId().isEmpty() && !n.getStyleClass().isEmpty()) {
                if (xline == field.toint(n.getId())) {
                    String cc = n.getStyleClass().get(0);
                    cc = cc + tag;
                    n.getStyleClass().set(0, cc);
                }
            }
        });
    }

    private void unmark3(int xline, String tag) {
        pendienteMani.getChildren().stream().forEach((n) -> {
            if (n.getId() != null && !n.getId().isEmpty() && !n.getStyleClass().isEmpty()) {
                if (xline == field.toint(n.getId())) {
                    String cc = n.getStyleClass().get(0);
                    cc = cc.replace(tag, "");
                    n.getStyleClass().set(0, cc);
                }
            }
        });
    }

    Background getBackground_green() {
        return new Background(new BackgroundFill(Color.LIMEGREEN, CornerRadii.EMPTY, Insets.EMPTY));
    }

    /**
     * Rebuilds pendienteMani in one of two layouts according to maniSeleccionado; the row
     * selection is reset because every cell is recreated.
     */
    private void loadPendienteMani() {

        iors rs = m.getIODB();
        curLine3 = -1;

        // Manifest-list mode: five equal columns, with the header row built by createfp so it has
        // no click handler.
        if (maniSeleccionado.isEmpty()) {
            pendienteMani.getChildren().clear();
            pendienteMani.getColumnConstraints().clear();
            pendienteMani.getColumnConstraints().add(0, ColumnConstraintsBuilder.create().percentWidth(20.0).build());
            pendienteMani.getColumnConstraints().add(1, ColumnConstraintsBuilder.create().percentWidth(20.0).build());
            pendienteMani.getColumnConstraints().add(2, ColumnConstraintsBuilder.create().percentWidth(20.0).build());
            pendienteMani.getColumnConstraints().add(3, ColumnConstraintsBuilder.create().percentWidth(20.0).build());
            pendienteMani.getColumnConstraints().add(4, ColumnConstraintsBuilder.create().percentWidth(20.0).build());

            // The branch's iol_referir id chooses which manifests are listed: those addressed to
            // it that still have a cantidad above zero.
            rs.sqlselect("Select * from iol_referir where sucursal='" + m.env.getSucursal_number() + "'");

            int idreferir = rs.getint("id");

            int f = 0;
            pendienteMani.add(createfp(-1, new Label("Numero")), 0, f);
            pendienteMani.add(createfp(-1, new Label("Fecha")), 1, f);
            pendienteMani.add(createfp(-1, new Label("Mensajero")), 2, f);
            pendienteMani.add(createfp(-1, new Label("Destino")), 3, f);
            pendienteMani.add(createfp(-1, new Label("Cantidad")), 4, f);
            f++;

            rs.sqlselect("Select * from iol_manifiestos where iddestino=" + idreferir + " and cantidad>0");
            while (!rs.eof) {
                // Cell ids hold the grid row, so getGridDato can later read the numero back from
                // the selected row.
                pendienteMani.add(createfp3(f, new Label(rs.get("numero"))), 0, f);
                pendienteMani.add(createfp3(f, new Label(dfield.xrecToAny(rs.get("fecha"), "dd/MM/yyyy HH:mm:ss"))), 1, f);
                pendienteMani.add(createfp3(f, new Label(rs.get("mensajeroid"))), 2, f);
                pendienteMani.add(createfp3(f, new Label(rs.get("iddestino"))), 3, f);
                pendienteMani.add(createfp3(f, new Label(rs.get("cantidad"))), 4, f);

                rs.movenext();
                f++;
            }
        } else {

            // Sample mode for the opened manifest uses the same four-column 20/20/30/30 layout as
            // the sample tab.
            pendienteMani.getChildren().clear();
            pendienteMani.getColumnConstraints().clear();
            pendienteMani.getColumnConstraints().add(0, ColumnConstraintsBuilder.create().percentWidth(20.0).build());
            pendienteMani.getColumnConstraints().add(1, ColumnConstraintsBuilder.create().percentWidth(20.0).build());
            pendienteMani.getColumnConstraints().add(2, ColumnConstraintsBuilder.create().percentWidth(30.0).build());
            pendienteMani.getColumnConstraints().add(3, ColumnConstraintsBuilder.create().percentWidth(30.0).build());

            int f = 0;
            pendienteMani.add(createfp(-1, new Label("Muestra")), 0, f);
            pendienteMani.add(createfp(-1, new Label("Orden")), 1, f);
            pendienteMani.add(createfp(-1, new Label("Paciente")), 2, f);
            pendienteMani.add(createfp(-1, new Label("Descripcion")), 3, f);
            f++;

            for (int x = 0; x < muestrasMani.size(); x++) {
                FlowPane p1 = createfp3(f, new Label(muestrasMani.get(x).num_muestra));
                FlowPane p2 = createfp3(f, new Label(muestrasMani.get(x).orden));
                FlowPane p3 = createfp3(f, new Label(muestrasMani.get(x).paciente));
                FlowPane p4 = createfp3(f, new Label(muestrasMani.get(x).descripMuestra));

                // Passed rows turn green and lose their style classes, so no stylesheet class
                // styles them and markline3 skips them.
                if (muestrasMani.get(x).passed) {

                    p1.setBackground(getBackground_green());
                    p2.setBackground(getBackground_green());
                    p3.setBackground(getBackground_green());
                    p4.setBackground(getBackground_green());

                    p1.getStyleClass().clear();
                    p2.getStyleClass().clear();
                    p3.getStyleClass().clear();
                    p4.getStyleClass().clear();
                }

                pendienteMani.add(p1, 0, f);
                pendienteMani.add(p2, 1, f);
                pendienteMani.add(p3, 2, f);
                pendienteMani.add(p4, 3, f);
                f++;
            }

        }
        rs.close();
    }

    private String getGridDato(GridPane gp, int line, int numcols, int col) {
        int posi = (line * numcols) + col;
        FlowPane fp = (FlowPane) gp.getChildren().get(posi);
        Label l = (Label) fp.getChildren().get(0);
        return l.getText();
    }

    /**
     * Needs a selected row; the manifest number is read from column 0 using the five-column list
     * layout, so this only works while the manifest list is shown.
     */
    private void apertura() {

        if (curLine3 < 0) {
            infoMani("Debe seleccionar una linea");
            return;
        }

        // The number is stored and the buttons switched before the reload, because
        // loadPendienteMani picks its layout from maniSeleccionado.
        muestrasMani.clear();
        maniSeleccionado = getGridDato(pendienteMani, curLine3, 5, 0);
        ckbotones();

        iors rs = m.getIODB();
        // Every sample tagged with this manifest is loaded with passed left false, ready to be
        // scanned.
        rs.sqlselect("Select * from iol_ordenesmuestras where manifiesto='" + maniSeleccionado + "'");
        while (!rs.eof) {

            infoDespli tmp = new infoDespli();

            eti_orden etio = new eti_orden();
            etio.setIoMod(m);
            etio.doInicial2(rs.get("num_muestra"));
            etio.fillCheckDespli(tmp);
            muestrasMani.add(tmp);

            rs.movenext();
        }
        rs.close();

        loadPendienteMani();
        num_mani.requestFocus();
    }

    /**
     * Checks in each passed sample that loads without error and counts down from the manifest
     * size; for 10 samples of which 7 are checked in, cnt ends at 3.
     */
    private void cierre() {

        int cnt = muestrasMani.size();
        if (cnt != 0) {

            for (int x = 0; x < muestrasMani.size(); x++) {
                if (muestrasMani.get(x).passed) {
                    eti_orden etio = new eti_orden();
                    etio.setIoMod(m);
                    etio.doInicial2(muestrasMani.get(x).num_muestra);
                    if (etio.lastError.isEmpty()) {
                        etio.checkIn();
                        cnt--;
                    }
                }
            }

            // The remaining count is written only if at least one sample was checked in; a
            // manifest that reaches 0 drops out of the list because only cantidad above zero is
            // shown.
            if (cnt != muestrasMani.size()) {
                iors rs = m.getIODB();
                rs.BeginUpdate("iol_manifiestos");
                rs.fn("cantidad", cnt);
                rs.EndUpdate("where numero='" + maniSeleccionado + "'");
                rs.close();

                cosu dc = new cosu(m);
                // Hands the table name and the update just run (rs.queryDone) to cosu.para_file,
                // the same call leer_manifiesto makes after an insert.
                dc.para_file("iol_manifiestos", "", rs.queryDone);
            }
        }

        // Closing clears the open manifest whether or not anything was checked in, and the tab
        // returns to the manifest list.
        maniSeleccionado = "";
        ckbotones();

        loadPendienteMani();
    }

    /**
     * Dispatches the deferred button action by name; any other message does nothing.
     */
    protected void process(String msg) {
        if (msg.equals("apertura")) {
            apertura();
        }

        if (msg.equals("cierre")) {
            cierre();
        }

        if (msg.equals("leer_llave")) {
            leer_llave();
        }
    }

    /**
     * Imports any number of XML manifest files at once; a cancelled dialog returns null and
     * changes nothing.
     */
    private void leer_llave() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Indique manifiestos");
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("xml", "*.xml"));
        List<File> archivos = fileChooser.showOpenMultipleDialog(this);
        if (archivos != null) {
            int n = 0;
            for (File f : archivos) {
                // Counts only files that produced a new manifest, so files whose numero already
                // exists are not included in the total.
                if (leer_manifiesto(m, f.getAbsolutePath())) {
                    n++;
                }
            }
            loadPendienteMani();
            infoMani(n + " manifiestos agregados");
        }
    }

    /**
     * Adds the manifest that checkout's Usb wrote, unless its numero is already there.
     */
    static boolean leer_manifiesto(iomod m, String archivo) {
        // The whole file is read as text and parsed as XML; its numero element is the key checked
        // for duplicates.
        String conte = m.env.file_get_contents(archivo);
        myxml xml = new myxml();
        xml.set(conte);
        String numero = xml.get("numero");

        iors rs = m.getIODB();
        rs.sqlselect("Select numero from iol_manifiestos where numero=?", numero);
        // nuevo is true exactly when no manifest with that number exists, and it is also the
        // return value.
        boolean nuevo = rs.eof;
        if (nuevo) {
            // The manifest's cantidad is the number of etiqueta elements in the file.
            int cantidad = 0;
            xml.foreach("etiqueta");
            while (xml.hasnext()) {
                xml.getnext();
                cantidad++;
            }
            rs.BeginInsert("iol_manifiestos");
            rs.fc("numero", numero);
            // The stored fecha is the time of import, not a date taken from the file, and the full
            // file text is kept in contenido.
            rs.fc("fecha", new dfield().GetFecha("yyyy-MM-dd HH:mm:ss"));
            rs.fn("iddestino", xml.getint("destino"));
            rs.fcs("contenido", conte);
            rs.fn("cantidad", cantidad);
            rs.EndInsert();

            cosu dc = new cosu(m);
            dc.para_file("iol_manifiestos", "", rs.queryDone);
        }
        rs.close();
        return nuevo;
    }

}
