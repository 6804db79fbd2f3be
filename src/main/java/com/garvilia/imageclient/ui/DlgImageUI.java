/*
 * A Swing dialog that lets the user attach files picked in an embedded file chooser, or switch to
 * a scanning dialog, with a title and an optional confidential group. The constructor builds the
 * components and sets up the chooser. Callers then supply a TwainClientAPI and an ImageClientI
 * before using setFileFilter, setCboConfidentialGroups or setDefaults; setImageClient also puts
 * spell checking on the title field. Approving the chooser or pressing Alt+A checks the input,
 * passes absolute paths to the image client and closes. Scan or Alt+S hands the title and both
 * clients to a reused DlgTwainUI and closes this dialog.
 */
package com.garvilia.imageclient.ui;

import com.garvilia.coreutil.LimitText;
import com.garvilia.imageclient.domain.ImageClient;
import com.garvilia.imageclient.domain.ImageClientException;
import com.garvilia.imageclient.domain.ImageClientI;
import com.garvilia.twainclient.api.ScanTypes;
import com.garvilia.twainclient.api.TwainClientAPI;
import com.garvilia.twainclient.ui.DlgTwainUI;
import com.inet.jortho.FileAgencyDictionary;
import io.github.geniot.jortho.FileUserDictionary;
import io.github.geniot.jortho.SpellChecker;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileFilter;

public class DlgImageUI extends JDialog {

    /**
     * Handed unchanged to the scan dialog in performScan; this class never calls it itself.
     */
    private TwainClientAPI twainAPI;
    /**
     * Receives the title, the chosen group and the attached paths. Most public setters and the
     * combo listener dereference it, so setImageClient must run before them.
     */
    private ImageClientI imageClient;
    /**
     * Accessory panel of the chooser, created in init, which runs after initComponents has built
     * the chooser.
     */
    private PreviewPane previewPane;
    /**
     * One path serves as the user dictionary, the custom dictionary and the registration URL.
     */
    private String dictionaryPath;
    /**
     * Stored as given, so getDirectory returns the string last passed to setDirectory even if the
     * chooser has since moved.
     */
    private String sDirectory;
    /**
     * Created on the first scan and reused afterwards, with its clients refreshed each time.
     */
    private DlgTwainUI twainUI;

    public DlgImageUI(Frame parent, boolean modal) {
        super(parent, modal);
        // initComponents must run first, because init configures fileChooser and txtTitle, which
        // it creates.
        initComponents();
        init();
    }

    /**
     * Finishes setup on the components that initComponents built: attaches the preview, switches
     * the chooser to details view when it can, and gives the title field focus.
     */
    private void init() {

        previewPane = new PreviewPane();

        // UIManager.put changes a global default, so it also affects choosers created later.
        // updateComponentTreeUI reinstalls this chooser's UI so that the new label takes effect on
        // a chooser that already exists.
        UIManager.put("FileChooser.filesOfTypeLabelText", "File type:");
        SwingUtilities.updateComponentTreeUI(fileChooser);

        fileChooser.setAccessory(previewPane);
        // Registered as a property change listener so the preview can follow the chooser's
        // property changes, such as a new selection.
        fileChooser.addPropertyChangeListener(previewPane);
        fileChooser.setSelectedFile(null);

        // Packs again because the accessory added above can change the chooser's preferred size.
        pack();
        setLocationRelativeTo(null);

        // Searches the chooser's component tree for a button whose Icon matches the look and
        // feel's details-view icon. A look and feel without such a button yields null, and the
        // list view then stays as it is.
        AbstractButton detailsButton = SwingUtils.getDescendantOfType(AbstractButton.class, fileChooser, "Icon", UIManager.getIcon("FileChooser.detailsViewIcon"));

        if (detailsButton != null) {
            detailsButton.doClick();
        }

        txtTitle.requestFocusInWindow();
    }

    /**
     * Creates and lays out every control. Runs before init because init works on fileChooser and
     * txtTitle.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        btnScan = new JButton();
        fileChooser = new JFileChooser();
        lblTitle = new JLabel();
        // The text field takes LimitText(100) as its document model, with no initial text and zero
        // columns.
        txtTitle = new JTextField(new LimitText(100), null, 0);
        lblConfidential = new JLabel();
        cboConfidentialGroups = new JComboBox<>();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Select File or Scan");
        // Fixed 728 x 500 window: setResizable(false) together with the matching minimum size
        // keeps the layout widths below valid.
        setBounds(new Rectangle(0, 0, 728, 500));
        setMinimumSize(new Dimension(728, 500));
        setResizable(false);

        btnScan.setFont(new Font("Arial", Font.BOLD, 14));
        btnScan.setText("SCAN");
        btnScan.addActionListener((ActionEvent evt) -> {
            btnScanActionPerformed(evt);
        });

        fileChooser.setApproveButtonText("Attach");
        fileChooser.setDialogTitle("");
        // A custom dialog type makes the chooser show the "Attach" approve text instead of Open or
        // Save.
        fileChooser.setDialogType(javax.swing.JFileChooser.CUSTOM_DIALOG);
        fileChooser.setFont(new Font("Tahoma", Font.PLAIN, 12));
        fileChooser.setMinimumSize(new Dimension(580, 395));
        // Multi-selection lets getSelectedFilenames read every file through getSelectedFiles.
        fileChooser.setMultiSelectionEnabled(true);
        // Because the chooser is embedded and not shown with showDialog, its approve and cancel
        // buttons reach this dialog only as action events.
        fileChooser.addActionListener((ActionEvent evt) -> {
            fileChooserActionPerformed(evt);
        });

        lblTitle.setText("Title:");

        txtTitle.addActionListener((ActionEvent evt) -> {
            txtTitleActionPerformed(evt);
        });

        lblConfidential.setText("Confidential for User Profile Group:");
        cboConfidentialGroups.addActionListener((ActionEvent evt) -> {
            cboConfidentialGroupsActionPerformed(evt);
        });

        // Horizontally, the title row and the confidential row start 113 px from the left, and the
        // chooser spans the full width. Vertically, the chooser is 389 px tall. The Scan button
        // sits 409 px down, which is roughly level with the title field.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                    layout
                        .createSequentialGroup()
                        .addGap(113, 113, 113)
                        .addGroup(
                            layout
                                .createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(
                                    layout
                                        .createSequentialGroup()
                                        .addComponent(
                                            lblConfidential,
                                            GroupLayout.PREFERRED_SIZE,
                                            203,
                                            GroupLayout.PREFERRED_SIZE
                                        )
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(
                                            cboConfidentialGroups,
                                            GroupLayout.PREFERRED_SIZE,
                                            379,
                                            GroupLayout.PREFERRED_SIZE
                                        )
                                )
                                .addGroup(
                                    layout
                                        .createSequentialGroup()
                                        .addComponent(lblTitle)
                                        .addGap(47, 47, 47)
                                        .addComponent(
                                            txtTitle,
                                            GroupLayout.PREFERRED_SIZE,
                                            409,
                                            GroupLayout.PREFERRED_SIZE
                                        )
                                        .addGap(45, 45, 45)
                                        .addComponent(
                                            btnScan,
                                            GroupLayout.PREFERRED_SIZE,
                                            81,
                                            GroupLayout.PREFERRED_SIZE
                                        )
                                )
                        )
                        .addGap(21, 21, 21)
                )
                .addGroup(
                    layout
                        .createSequentialGroup()
                        .addContainerGap()
                        .addComponent(fileChooser, GroupLayout.DEFAULT_SIZE, 724, Short.MAX_VALUE)
                        .addContainerGap()
                )
        );
        layout.setVerticalGroup(
            layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                    layout
                        .createSequentialGroup()
                        .addGroup(
                            layout
                                .createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(
                                    layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(fileChooser,
                                            GroupLayout.PREFERRED_SIZE,
                                            389,
                                            GroupLayout.PREFERRED_SIZE)
                                        .addGap(7, 7, 7)
                                        .addGroup(
                                            layout
                                                .createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(lblTitle)
                                                .addGroup(
                                                    layout
                                                        .createSequentialGroup()
                                                        .addComponent(
                                                            txtTitle,
                                                            GroupLayout.PREFERRED_SIZE,
                                                            GroupLayout.DEFAULT_SIZE,
                                                            GroupLayout.PREFERRED_SIZE
                                                        )
                                                        .addGap(13, 13, 13)
                                                        .addGroup(
                                                            layout
                                                                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                .addComponent(
                                                                    cboConfidentialGroups,
                                                                    GroupLayout.PREFERRED_SIZE,
                                                                    GroupLayout.DEFAULT_SIZE,
                                                                    GroupLayout.PREFERRED_SIZE
                                                                )
                                                                .addComponent(lblConfidential)
                                                        )
                                                )
                                        )
                                )
                                .addGroup(
                                    layout
                                        .createSequentialGroup()
                                        .addGap(409, 409, 409)
                                        .addComponent(btnScan)
                                )
                        )
                        .addContainerGap(27, Short.MAX_VALUE)
                )
        );

        pack();
    }

    /**
     * Refills the combo from the client's roles. The leading empty item lets the user pick no
     * group. With a null or empty role list, the label and combo are hidden but still hold that
     * single empty item.
     */
    public void setCboConfidentialGroups() {

        LinkedList<String> roles = imageClient.getItemSecurityRoles();

        // Clearing the list and adding the first item both change the selection, which can fire
        // the combo's action listener and pass the client a null and then an empty role.
        cboConfidentialGroups.removeAllItems();
        cboConfidentialGroups.addItem("");

        if (roles != null && !roles.isEmpty()) {
            lblConfidential.setVisible(true);
            cboConfidentialGroups.setVisible(true);

            for (String role : roles) {
                cboConfidentialGroups.addItem(role);
            }
        } else {
            lblConfidential.setVisible(false);
            cboConfidentialGroups.setVisible(false);
        }
    }

    private void setDialogLocation() {
        Rectangle r = getBounds();
        int x = r.x + (r.width - getSize().width) / 2;
        int y = r.y + (r.height - getSize().height) / 2;

        this.setLocation(x, y);
    }

    /**
     * A null path clears the stored string, and JFileChooser then falls back to its default
     * directory.
     */
    public void setDirectory(String sDirectory) {
        this.sDirectory = sDirectory;
        fileChooser.setCurrentDirectory(sDirectory == null ? null : new File(sDirectory));
    }

    public String getDirectory() {
        return sDirectory;
    }

    public void setTwainClientAPI(TwainClientAPI twainAPI) {
        this.twainAPI = twainAPI;
    }

    public TwainClientAPI getTwainClientAPI() {
        return twainAPI;
    }

    /**
     * Sets the client and installs spell checking on txtTitle. The client must not be null,
     * because its dictionary path is read at once.
     */
    public void setImageClient(ImageClientI imageClient) {

        this.imageClient = imageClient;

        //Add Spell Checker to components.
        dictionaryPath = imageClient.getDictionaryPath();

        SpellChecker.setUserDictionaryProvider(new FileUserDictionary(dictionaryPath));
        SpellChecker.setCustomDictionaryProvider(new FileAgencyDictionary(dictionaryPath));

        // If registration fails, the exception is only printed. The options below are still
        // applied and the field is still registered.
        try {
            SpellChecker.registerDictionaries(new URL("file", null, dictionaryPath), "en");

        } catch (Exception e) {
            System.out.println("Exception in registerDictionaries:" + e);
        }
        SpellChecker.getOptions().setLanguageDisableVisible(false);
        SpellChecker.getOptions().setIgnoreAllCapsWords(true);
        SpellChecker.getOptions().setCaseSensitive(true);
        SpellChecker.getOptions().setIgnoreCapitalization(true);
        SpellChecker.register(txtTitle, true, false, true, true);
    }

    public ImageClientI getImageClient() {
        return imageClient;
    }

    /**
     * Resets the input between uses. Filters, the directory and the confidential group are left as
     * they were.
     */
    public void setDefaults() {

        fileChooser.setSelectedFile(null);
        fileChooser.setSelectedFiles(null);
        // updateUI rebuilds the chooser's UI so its file list and name field stop showing the old
        // selection.
        fileChooser.updateUI();

        txtTitle.setText("");
    }

    /**
     * Replaces every choosable filter with a single extension filter. A null or empty description
     * or filter array leaves the chooser unchanged.
     */
    public void setFileFilter(String desc, String[] filters) {

        if (desc != null && !desc.isEmpty()
                && filters != null && filters.length > 0 && fileChooser != null) {

            FileFilter[] currFilters = fileChooser.getChoosableFileFilters();

            for (FileFilter filter : currFilters) {
                fileChooser.removeChoosableFileFilter(filter);
            }

            // resetChoosableFileFilters puts back the accept-all filter. For example, "PDF
            // Documents" with {"PDF"} leaves the accept-all entry plus a selected "PDF Documents"
            // entry.
            fileChooser.resetChoosableFileFilters();

            FileFilter newFilter = new ExtensionFileFilter(desc, filters);

            fileChooser.addChoosableFileFilter(newFilter);
            fileChooser.setFileFilter(newFilter);
        }
    }

    /**
     * Shortcut that takes the description and extensions from the image client, so setImageClient
     * must run first.
     */
    public void setFileFilter() {
        setFileFilter(imageClient.getFileFilterDescription(), imageClient.getFileFilters());
    }

    public void setScanButtonEnabled(boolean b) {
        btnScan.setEnabled(b);
    }

    private void btnScanActionPerformed(ActionEvent evt) {
        performScan();
    }

    /**
     * Both chooser buttons end up here. Approve runs the attach checks, and cancel closes the
     * dialog without touching the client.
     */
    private void fileChooserActionPerformed(ActionEvent evt) {
        if (JFileChooser.APPROVE_SELECTION.equals(evt.getActionCommand())) {
            performAttach();
        } else
        if (JFileChooser.CANCEL_SELECTION.equals(evt.getActionCommand())) {
            this.dispose();
        }
    }

    /**
     * Shared by the chooser's Attach button and Alt+A. Alt+A works on whatever is currently
     * selected, even if the chooser was never approved.
     */
    private void performAttach() {
        // A title of only whitespace is rejected, but the text is passed on untrimmed when it is
        // valid.
        if (txtTitle.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this, "You must enter a Title.", "ERROR",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (getSelectedFilenames().isEmpty()) {
            JOptionPane.showMessageDialog(this, "You did not select any files to attach.",
                    "ERROR", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // With no client set, the checks still run and the dialog still clears the title and
        // closes, but nothing is attached.
        if (imageClient != null) {
            // The view refresh is off while the images are handled and on again afterwards. If
            // handling throws, the error is shown, and the dialog still clears the title and closes.
            imageClient.setRefreshView(false);
            imageClient.setTitle(txtTitle.getText());
            
            try {
                List<String> files = getSelectedFilenames();
                boolean ret = (files != null) && !files.isEmpty();

                if (ret) {
                    imageClient.handleSelectedImages(files);
                }
            } catch (ImageClientException ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Error",
                        JOptionPane.ERROR_MESSAGE);
            } finally {
                imageClient.setRefreshView(true);
            }
        }

        txtTitle.setText("");

        this.dispose();
    }

    /**
     * Passes the current title and clients to the scan dialog. This dialog is hidden and then
     * disposed, so scanning replaces it instead of returning to it.
     */
    private void performScan() {
        if (twainUI == null) {
            // The first scan creates the dialog with a new, never-shown JFrame as its owner. Later
            // scans reuse it and only hand over the current clients.
            twainUI = new DlgTwainUI(new JFrame(), true, this.twainAPI, this.imageClient);

        } else {
            twainUI.setTwainClientAPI(this.twainAPI);
            twainUI.setImageClient(this.imageClient);
        }

        if (twainUI != null) {
            this.setVisible(false);
            // Defaults are reset before the title is copied across, so the copied title is not
            // wiped by the reset.
            twainUI.setDefaults();
            twainUI.setCboConfidentialGroups();
            twainUI.setTitle(txtTitle.getText());
            twainUI.setVisible(true);
            twainUI.toFront();
        }

        this.dispose();
    }

    private void txtTitleActionPerformed(ActionEvent evt) {
    }

    /**
     * Passes on the selected string. The leading empty item passes "", and a cleared list can pass
     * null.
     */
    private void cboConfidentialGroupsActionPerformed(ActionEvent evt) {
        imageClient.setSelectedItemSecurityRole((String) cboConfidentialGroups.getSelectedItem());
    }

    /**
     * Returns absolute paths in selection order. The list is never null and is empty when nothing
     * is selected.
     */
    private List<String> getSelectedFilenames() {
        List<String> retFileNames = new ArrayList<>();
        File[] files = fileChooser.getSelectedFiles();

        if (files != null && files.length > 0) {
            for (File file : files) {
                retFileNames.add(file.getAbsolutePath());
            }
        }

        return retFileNames;
    }

    /**
     * JDialog calls this during super(), before initComponents, so these bindings exist before any
     * control does. The listeners reach the dialog through DlgImageUI.this only when a key is
     * pressed.
     */
    @Override
    protected JRootPane createRootPane() {
        ActionListener closeListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                DlgImageUI.this.dispose();
            }
        };

        ActionListener attachListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                DlgImageUI.this.performAttach();
            }
        };

        ActionListener scanListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                DlgImageUI.this.performScan();
            }
        };

        JRootPane rootPane = new JRootPane();
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // Escape closes the dialog from any focused component.
        rootPane.registerKeyboardAction(closeListener, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);

        //ALT+A for Attach
        KeyStroke attachKey = KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.ALT_DOWN_MASK);
        rootPane.registerKeyboardAction(attachListener, attachKey, JComponent.WHEN_IN_FOCUSED_WINDOW);

        //ALT+S for Scan
        KeyStroke scanKey = KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.ALT_DOWN_MASK);
        rootPane.registerKeyboardAction(scanListener, scanKey, JComponent.WHEN_IN_FOCUSED_WINDOW);

        return rootPane;
    }

    /**
     * Test launcher that wires sample TWAIN and image settings into a dialog. It never calls
     * setCboConfidentialGroups, so the combo stays empty and visible.
     */
    public static void main(String args[]) {

        // If the system look and feel cannot be set, each failure is logged and Swing's default
        // look and feel is used.
        try {
            UIManager.setLookAndFeel(UIManager.
                    getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(DlgImageUI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(DlgImageUI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(DlgImageUI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(DlgImageUI.class.getName()).log(Level.SEVERE, null, ex);
        }

        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                DlgImageUI dialog = new DlgImageUI(new JFrame(), true);

                TwainClientAPI twainAPI = new TwainClientAPI();

                twainAPI.setImageDirectory("C:\\temp\\imagetesting");
                twainAPI.setTwainLibraryPath("C:\\JTwain\\AspriseJTwain.dll");
                twainAPI.setScanType(ScanTypes.PDF);

                ImageClientI imageClient = new ImageClient();
                imageClient.setFileFilterDescription("PDF Documents");
                imageClient.setFileFilters(new String[]{"PDF"});

                dialog.setTwainClientAPI(twainAPI);
                // Must come before setFileFilter, which reads the filter settings from the client.
                dialog.setImageClient(imageClient);
                dialog.setFileFilter(imageClient.getFileFilterDescription(),
                        imageClient.getFileFilters());

                // Only a window-closing event exits the JVM. Attach, cancel and Escape just
                // dispose the dialog.
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Created in initComponents, so they are null during createRootPane.
     */
    private JButton btnScan;
    private JFileChooser fileChooser;
    private JLabel lblTitle;
    private JLabel lblConfidential;
    private JTextField txtTitle;
    /**
     * Raw combo type; every item added is a String, which the cast in
     * cboConfidentialGroupsActionPerformed relies on.
     */
    private JComboBox cboConfidentialGroups;
}
