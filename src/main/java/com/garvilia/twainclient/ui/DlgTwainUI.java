/*
 * Swing dialog that runs one scan per press of Scan and hands the result to the image client.
 * performScan validates the title, calls twainAPI.scanImages, and passes getImportFilenames to
 * imageClient.handleSelectedImages. View refreshing is off during that call. It then clears the
 * scan directory and copies twainAPI's messages into the text area. The combo box writes each
 * selection straight into imageClient, so the chosen role is already set when Scan runs. Both
 * collaborators come from the constructor and can be swapped by the setters, because the listeners
 * read the fields only when they fire.
 */
package com.garvilia.twainclient.ui;

import com.garvilia.coreutil.LimitText;
import com.garvilia.imageclient.domain.ImageClientI;
import com.garvilia.twainclient.api.TwainClientAPI;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Scanner dialog: scans through twainAPI and attaches the files to import under a required title,
 * as DlgImageUI attaches chosen files, then deletes the scanned files and shows the scan's
 * messages. setTitle fills the Title field; the window's own caption is fixed.
 */
public class DlgTwainUI extends JDialog {

    /**
     * Read by performScan at click time, so setTwainClientAPI takes effect on the next scan.
     */
    private TwainClientAPI twainAPI;
    private ImageClientI imageClient;

    /**
     * pack must follow initComponents so the window is sized from the laid-out components; a null
     * relative component centres it on the screen.
     */
    public DlgTwainUI(Frame parent, boolean modal, TwainClientAPI twainAPI, ImageClientI imageClient) {
        super(parent, modal);
        this.twainAPI = twainAPI;
        this.imageClient = imageClient;
        initComponents();
        pack();
        setLocationRelativeTo(null);
    }

    private void initComponents() {

        lblTitle = new JLabel("Title:");
        txtTitle = new JTextField(new LimitText(100), null, 40);
        lblConfidential = new JLabel("Confidential for User Profile Group:");
        cboConfidentialGroups = new JComboBox<>();
        btnScan = new JButton("Scan");
        btnClose = new JButton("Close");
        txtMessages = new JTextArea(12, 60);
        // Read-only, since the area only shows twainAPI's messages after a scan.
        txtMessages.setEditable(false);
        JScrollPane scrollMessages = new JScrollPane(txtMessages);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // super is needed because this class overrides setTitle to fill the Title field, which
        // would leave the window caption unset.
        super.setTitle("Scan");

        btnScan.addActionListener((ActionEvent evt) -> {
            performScan();
        });
        btnClose.addActionListener((ActionEvent evt) -> {
            dispose();
        });
        // Each selection, the blank entry included, is pushed to imageClient at once rather than
        // read during the scan.
        cboConfidentialGroups.addActionListener((ActionEvent evt) -> {
            imageClient.setSelectedItemSecurityRole((String) cboConfidentialGroups.getSelectedItem());
        });

        // Labels and inputs form two aligned columns, the message area spans the width, and the
        // buttons sit at the trailing edge.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup().addComponent(lblTitle).addComponent(lblConfidential))
                    .addGroup(layout.createParallelGroup().addComponent(txtTitle).addComponent(cboConfidentialGroups)))
                .addComponent(scrollMessages)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addComponent(btnScan)
                    .addComponent(btnClose))
        );
        // Each label shares a baseline row with its input, matching the two columns of the
        // horizontal group.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblTitle).addComponent(txtTitle))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblConfidential).addComponent(cboConfidentialGroups))
                .addComponent(scrollMessages)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnScan).addComponent(btnClose))
        );
    }

    /**
     * A blank entry, then imageClient's roles; label and box are hidden when it has none.
     */
    public void setCboConfidentialGroups() {
        // The list may be null, and hasRoles treats null and empty alike.
        LinkedList<String> roles = imageClient.getItemSecurityRoles();
        boolean hasRoles = roles != null && !roles.isEmpty();

        // Clearing first keeps repeated calls from stacking entries; with roles Detectives and
        // Records the box holds three items, Records at index 2.
        cboConfidentialGroups.removeAllItems();
        cboConfidentialGroups.addItem("");
        if (hasRoles) {
            roles.forEach(cboConfidentialGroups::addItem);
        }
        // With no roles the blank entry still sits in the hidden box.
        lblConfidential.setVisible(hasRoles);
        cboConfidentialGroups.setVisible(hasRoles);
    }

    /**
     * Fills the Title field, which the files are attached under.
     */
    @Override
    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    public void setTwainClientAPI(TwainClientAPI twainAPI) {
        this.twainAPI = twainAPI;
    }

    public void setImageClient(ImageClientI imageClient) {
        this.imageClient = imageClient;
    }

    /**
     * Resets only the title and messages; the confidential group selection is kept.
     */
    public void setDefaults() {
        txtTitle.setText("");
        txtMessages.setText("");
    }

    /**
     * A blank title is refused. A scan or upload error is shown; the scanned files are deleted and
     * the scan's messages shown either way.
     */
    private void performScan() {
        // Trimmed, so a title of only spaces counts as blank; the early return skips the scan, the
        // directory clearing and the message update.
        if (txtTitle.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this, "You must enter a Title.", "ERROR",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            // If scanImages throws, the import is skipped, but clearDirectory and the message
            // update below still run.
            twainAPI.scanImages();
            // Refreshing is restored in the finally, so a failing upload still turns it back on
            // before the catch shows the error.
            imageClient.setRefreshView(false);
            // The untrimmed text is sent; the stored titles come back numbered, e.g. Scanned
            // becomes Scanned 1 in DlgImageUITest.
            imageClient.setTitle(txtTitle.getText());
            try {
                imageClient.handleSelectedImages(twainAPI.getImportFilenames());
            } finally {
                imageClient.setRefreshView(true);
            }
        } catch (Exception ex) {
            // Any exception from scanning or uploading ends up here and is only shown, never
            // rethrown.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        // Runs after success and failure alike; the messages read afterwards still name the files
        // just deleted.
        twainAPI.clearDirectory();
        txtMessages.setText(twainAPI.getMessages());
    }

    private JButton btnScan;
    private JButton btnClose;
    private JLabel lblTitle;
    private JLabel lblConfidential;
    private JTextField txtTitle;
    private JComboBox<String> cboConfidentialGroups;
    private JTextArea txtMessages;
}
