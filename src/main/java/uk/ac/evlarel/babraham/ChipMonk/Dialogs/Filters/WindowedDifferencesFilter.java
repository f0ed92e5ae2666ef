/*
 * Lets the user pick two or more data sets or groups, a value type, a lower and/or upper limit and
 * a window size, then builds a new probe list from the active probes whose windowed values differ
 * between the chosen stores by an amount inside the limits. The constructor builds and shows the
 * form, and key and list-selection events call checkOK to enable the run button. Pressing that
 * button creates a FilterProgressDialog and starts a thread whose run calls makeProbeList.
 * makeProbeList validates the input, slides a window along each chromosome's probes, scores each
 * window through getDifferenceValue and finally asks for a list name before adding the list to the
 * probe set. The progressDialog field is shared between the event thread that creates it and the
 * worker thread that updates it.
 */
package uk.ac.evlarel.babraham.ChipMonk.Dialogs.Filters;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import uk.ac.evlarel.babraham.ChipMonk.ChipMonkApplication;
import uk.ac.evlarel.babraham.ChipMonk.ChipMonkException;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.Chromosome;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.DataGroup;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.DataSet;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.DataStore;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.Probe;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.ProbeList;
import uk.ac.evlarel.babraham.ChipMonk.Dialogs.Renderers.TypeColourRenderer;

public class WindowedDifferencesFilter extends JDialog implements ActionListener, KeyListener, ListSelectionListener, Runnable {

    private ChipMonkApplication application;
    private JList dataList;
    private JComboBox combineType,valueType;
    private JTextField lowerLimit, upperLimit;
    private JButton okButton;
    private FilterProgressDialog progressDialog;
    private JTextField windowSize;

    /**
     * Natural log of 2; dividing Math.log of a ratio by it gives the log2 ratio, so a ratio of 4
     * becomes 2.
     */
    private static final double log2 = Math.log(2);


    public WindowedDifferencesFilter (ChipMonkApplication application) {

        super(application,"Filter on values...");
        setSize(600,300);
        setLocationRelativeTo(application);

        this.application = application;

        getContentPane().setLayout(new BorderLayout());

        // Data Set/Group list
        JPanel dataPanel = new JPanel();
        dataPanel.setBorder(BorderFactory.createEmptyBorder(4,4,0,4));
        dataPanel.setLayout(new BorderLayout());
        dataPanel.add(new JLabel("Data Sets/Groups",SwingConstants.CENTER),BorderLayout.NORTH);
        DefaultListModel dataModel = new DefaultListModel();
        // Sets are listed before groups, and both are cast to DataStore when the filter runs, so
        // every entry must be one.
        DataSet[] sets = application.dataCollection().getAllDataSets();
        for (int i=0;i<sets.length;i++) {
            dataModel.addElement(sets[i]);
        }
        DataGroup[] groups = application.dataCollection().getAllDataGroups();
        for (int i=0;i<groups.length;i++) {
            dataModel.addElement(groups[i]);
        }
        dataList = new JList(dataModel);
        dataList.setCellRenderer(new TypeColourRenderer());
        dataList.addListSelectionListener(this);
        dataPanel.add(new JScrollPane(dataList),BorderLayout.CENTER);



        getContentPane().add(dataPanel, BorderLayout.WEST);

        JPanel choicePanel = new JPanel();
        choicePanel.setLayout(new BoxLayout(choicePanel, BoxLayout.Y_AXIS));

        JPanel choicePanel0 = new JPanel();
        String probeListName = application.dataCollection().probeSet().getActiveProbeListName();
        // With no named active probe list the label reads "All Probes"; the count still comes from
        // getActiveProbes.
        if (probeListName == null) probeListName = "All Probes";
        JLabel probeListLabel = new JLabel("Testing probes in '"+probeListName+"' ("+application.dataCollection().probeSet().getActiveProbes().length+" probes)",SwingConstants.CENTER);
        probeListLabel.setFont(new Font("Default",Font.BOLD,12));
        choicePanel0.add(probeListLabel);
        choicePanel.add(choicePanel0);

        JPanel choicePanel1 = new JPanel();
        combineType = new JComboBox(new String[]{"Average","Maximum","Minimum"});
        // Stays disabled until more than two stores are chosen, since two stores give a single
        // pair and every way of combining then yields the same value.
        combineType.setEnabled(false);
        choicePanel1.add(combineType);

        choicePanel1.add(new JLabel("difference in "));

        valueType = new JComboBox(new String[]{"Normalised log2 Ratio","Normalised Signal","Normalised Control","Raw Signal","Raw Control"});
        choicePanel1.add(valueType);


        choicePanel.add(choicePanel1);

        JPanel choicePanel2 = new JPanel();
        choicePanel2.add(new JLabel(" must be between "));
        lowerLimit = new JTextField(3);
        lowerLimit.addKeyListener(this);
        choicePanel2.add(lowerLimit);
        choicePanel2.add(new JLabel(" and "));
        upperLimit = new JTextField(3);
        upperLimit.addKeyListener(this);
        choicePanel2.add(upperLimit);

        choicePanel.add(choicePanel2);

        JPanel choicePanel4 = new JPanel();
        choicePanel4.add(new JLabel("Window size (bp)",SwingConstants.RIGHT));
        windowSize = new JTextField("1000",5);
        windowSize.addKeyListener(this);
        choicePanel4.add(windowSize);
        choicePanel.add(choicePanel4);


        getContentPane().add(new JScrollPane(choicePanel),BorderLayout.CENTER);


        JPanel buttonPanel = new JPanel();
        JButton cancelButton = new JButton("Close");
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        okButton = new JButton("Run Filter");
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        // Enabled only by checkOK, once at least two stores are selected and one limit field has
        // text.
        okButton.setEnabled(false);
        buttonPanel.add(okButton);
        getContentPane().add(buttonPanel,BorderLayout.SOUTH);



        // The dialog is shown as soon as it is constructed, so callers need not call setVisible.
        setVisible(true);

    }


    /**
     * Runs on the worker thread started by actionPerformed, so progressDialog must already be set.
     * Each invalid input shows an error and returns with no list made, and run then closes the
     * progress dialog.
     */
    private void makeProbeList() {

        Object[] o = dataList.getSelectedValues();

        if (o.length <= 0) {
            JOptionPane.showMessageDialog(this, "No Data Sets were selected","Error",JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The model filled in the constructor holds only DataSet and DataGroup objects, so each
        // cast succeeds for them.
        DataStore[] stores = new DataStore[o.length];
        for (int i=0;i<o.length;i++) {
            stores[i] = (DataStore)o[i];
        }

        // The single character picks which per-probe value getDifferenceValue reads.
        String v = (String)valueType.getSelectedItem();
        char selectedValue;
        if (v.equals("Normalised log2 Ratio")) {
            selectedValue = 'R';
        }
        else if (v.equals("Normalised Signal")) {
            selectedValue = 'S';
        }
        else if (v.equals("Normalised Control")) {
            selectedValue = 'C';
        }
        else if (v.equals("Raw Signal")) {
            selectedValue = 's';
        }
        else if (v.equals("Raw Control")) {
            selectedValue = 'c';
        }
        else {
            JOptionPane.showMessageDialog(this, "Didn't recognise value type "+v,"Error",JOptionPane.ERROR_MESSAGE);
            return;

        }


        // A null limit leaves that side open; a blank field stays null, and at least one side must
        // be set.
        Double upper = null;
        Double lower = null;

        if (lowerLimit.getText().length() > 0) {
            try {
                lower = new Double(Double.parseDouble(lowerLimit.getText()));
            }
            catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this, "Lower limit was not a number","Error",JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        if (upperLimit.getText().length() > 0) {
            try {
                upper = new Double(Double.parseDouble(upperLimit.getText()));
            }
            catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this, "Upper limit was not a number","Error",JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        if (lower == null && upper == null) {
            JOptionPane.showMessageDialog(this, "Neither a lower nor an upper limit was set","Error",JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Equal limits are rejected as well, so a closed range always has positive width.
        if (lower != null && upper != null) {
            if (lower >= upper) {
                JOptionPane.showMessageDialog(this, "Upper limit was not larger than the lower limit","Error",JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        // '=' averages the pairwise differences, '>' keeps the largest and '<' keeps the smallest.
        String l = (String)combineType.getSelectedItem();
        char selectedType;
        if (l.equals("Average")) {
            selectedType = '=';
        }
        else if (l.equals("Maximum")) {
            selectedType = '>';
        }
        else if (l.equals("Minimum")) {
            selectedType = '<';
        }
        else {
            JOptionPane.showMessageDialog(this, "Didn't recognise limit type "+l,"Error",JOptionPane.ERROR_MESSAGE);
            return;
        }

        // An empty field fails Integer.parseInt and is reported as not a whole number.
        int windowSizeValue;
        try {
            windowSizeValue = Integer.parseInt(windowSize.getText());
        }
        catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Window size was not a whole number","Error",JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Now we loop through each of the chromosomes, find its probes, then work
        // out if the difference for each window of probes falls within the limits.

        ProbeList newList = new ProbeList(application.dataCollection().probeSet(),"Filtered Probes","Difference");

        // Every chromosome in the genome is visited; one with no active probes ends its loop at
        // once, because endIndex reaches a length of 0 on the first pass.
        Chromosome[] chromosomes = application.genome().getAllChromosomes();

        for (int c=0;c<chromosomes.length;c++) {
            // Progress counts chromosomes started, from 0 up to length-1, and the short sleep
            // pauses the worker between chromosomes.
            progressDialog.updateProgress(c,chromosomes.length);
            try {Thread.sleep(10);}
            catch (InterruptedException ex){}
            Probe[] probes = application.dataCollection().probeSet().getActiveProbesForChromosome(chromosomes[c]);

            // Each pass moves endIndex on by one, drops probes from the front until the span is at
            // most windowSize, then extends the end while the next probe lies less than windowSize
            // past the start. With positions 0, 400, 800 and 1200 and a window of 1000, the first
            // window is probes 0..2, because 1200 is not under 1000 past 0. The start then slides
            // past 0 to give the window 1..3, and on the next pass the end reaches 4 and the loop
            // stops.
            int startIndex = 0;
            int endIndex = -1;


            while (true) {

                ++endIndex;

                if (endIndex == probes.length) break;

                // First slide the start position up to the first position where the start
                // and end are less than the window size apart.  This might already be done
                // so we won't do anything unless it's needed.

                while (probes[endIndex].position()-probes[startIndex].position() > windowSizeValue) {
                    // For a non-negative window the start never passes the end, since a probe's
                    // distance to itself is zero.
                    ++startIndex;
                }

                // Now we need to slide down the end position to the furthest point where we
                // can have the end less than windowSize apart

                while (endIndex+1 < probes.length && probes[endIndex+1].position()-probes[startIndex].position() < windowSizeValue) {
                    // The next pass resumes after this extended end, so successive windows can
                    // overlap and share probes.
                    ++endIndex;
                }

                // We can get a temporary probe list using these positions so we can get the
                // average values from all of them.

                Probe[] theseProbes = new Probe[(endIndex-startIndex)+1];
                // Copies the current window, which always holds at least the probe at endIndex.
                for (int i=startIndex;i<=endIndex;i++) {
                    theseProbes[i-startIndex] = probes[i];
                }


                // Counts pairs so that the average divides by their number. n stores give n(n-1)/2
                // pairs; for example, 3 stores give (0,1), (0,2) and (1,2).
                int count = 0;		// Used for averages
                double d = 0;

                for (int s1=0;s1<stores.length;s1++) {

                    for (int s2=s1+1;s2<stores.length;s2++) {

                        switch (selectedType) {

                        case '=':
                            d += getDifferenceValue(stores[s1], stores[s2], theseProbes, selectedValue);
                            ++count;
                            break;

                        case '>':
                            double dt1 = getDifferenceValue(stores[s1], stores[s2], theseProbes, selectedValue);
                            // The first pair seeds d so that the starting 0 cannot win. With pair
                            // differences 1, 3 and 2, the maximum is 3, the minimum 1 and the
                            // average 2.
                            if (count == 0) d = dt1;
                            d = dt1 > d ? dt1 : d;
                            ++count;
                            break;
                        case '<':
                            double dt2 = getDifferenceValue(stores[s1], stores[s2], theseProbes, selectedValue);
                            if (count == 0) d = dt2;
                            d = dt2 < d ? dt2 : d;
                            ++count;
                        }
                    }
                }

                if (selectedType == '=') {
                    d/=count;
                }

                // Now we've worked out the combined value, see if we want to add
                // all of these probes.

                if (!((upper != null && d>upper) || (lower != null && d<lower))) {
                    // Limits are inclusive, so a value equal to lower or upper passes. Every probe
                    // in a passing window is added with that window's score, so a probe inside
                    // several passing windows is passed to addProbe once for each.
                    for (int i=0;i<theseProbes.length;i++) {
                        newList.addProbe(theseProbes[i],new Double(d));
                    }
                }

            }

        }

        progressDialog.processingFinished();
        // The progress dialog is closed here, before any message the worker shows.
        if (newList.getAllProbes().length == 0) {
            JOptionPane.showMessageDialog(this, "No probes matched the criteria set", "Info", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        String groupName = null;
        // Loops until a non-empty name is given; cancelling returns null and the list is
        // discarded.
        do {
            groupName = (String)JOptionPane.showInputDialog(this, "Enter list name","Found "+newList.getAllProbes().length+" probes",JOptionPane.QUESTION_MESSAGE,null,null,v+" diff between "+lower+"-"+upper);
            if (groupName == null) return;
        } while (groupName.length()==0);

        newList.setName(groupName);

        // A failure to add is reported with its message and printed stack trace, and the list is
        // not kept.
        try {
            application.dataCollection().probeSet().addProbeList(newList);
        }
        catch (ChipMonkException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Couldn't add the probe list: "+e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }

    }


    /**
     * Averages the chosen value over the probes for each store and returns the absolute gap
     * between the two means. If s1 has 2 and 4 and s2 has 5 and 5, the means are 3 and 5 and the
     * result is 2. The array must be non-empty, because the averages divide by its length.
     */
    private double getDifferenceValue (DataStore s1, DataStore s2, Probe[] p, char valueType) {
        double d1 = 0;
        double d2 = 0;
        for (int i=0;i<p.length;i++) {
            switch (valueType) {
            case 'C': d1+=s1.getControlValueForProbe(p[i]); d2+=s2.getControlValueForProbe(p[i]); break;
            case 'c': d1+=s1.getRawControlValueForProbe(p[i]); d2+=s2.getRawControlValueForProbe(p[i]); break;
            // Each probe's ratio is turned into log2 before averaging, so the mean is of the logs,
            // not the log of the mean ratio.
            case 'R': d1+=Math.log(s1.getRatioForProbe(p[i]))/log2; d2+=Math.log(s2.getRatioForProbe(p[i]))/log2; break;
            case 'S': d1+=s1.getSignalValueForProbe(p[i]); d2+=s2.getSignalValueForProbe(p[i]); break;
            case 's': d1+=s1.getRawSignalValueForProbe(p[i]); d2+=s2.getRawSignalValueForProbe(p[i]); break;
            }
        }

        d1/=p.length;
        d2/=p.length;
        double d = d1-d2;
        // Taking the absolute value makes the result the same whichever store is passed as s1.
        if (d < 0) d = 0 - d;
        return d;
    }



    /**
     * Only counts selections and checks that a limit field has text; parsing is left to
     * makeProbeList.
     */
    private void checkOK () {
        if (dataList.getSelectedIndices().length < 2) {
            okButton.setEnabled(false);
            return;
        }

        if (lowerLimit.getText().length()==0 && upperLimit.getText().length()==0) {
            okButton.setEnabled(false);
            return;
        }

        okButton.setEnabled(true);

    }


    public void actionPerformed(ActionEvent ae) {

        if (ae.getActionCommand().equals("cancel")) {
            setVisible(false);
            dispose();
        }
        else if (ae.getActionCommand().equals("ok")) {
            // Run the filter in a background thread

            progressDialog = new FilterProgressDialog(this);

            // Runs the filter off the event thread; progressDialog is assigned first so the
            // worker's updateProgress calls have a target.
            Thread t = new Thread(this);
            t.start();

        }
    }

    public void keyTyped(KeyEvent ke) {
    }
    public void keyPressed(KeyEvent ke) {
    }

    /**
     * All three text fields share this listener, and the event source tells which one changed.
     */
    public void keyReleased(KeyEvent ke) {
        JTextField f = (JTextField)ke.getSource();

        // Keeps digits and dots up to the first other character and cuts the text there, so "12a5"
        // becomes "12" and a minus sign is cut the same way. Text made only of digits and dots is
        // left as it is, even with several dots, and is parsed later.
        char[] c = f.getText().toCharArray();
        StringBuffer b = new StringBuffer();
        for (int i=0;i<c.length;i++) {
            if (Character.isDigit(c[i])) {
                b.append(c[i]);
            }
            else if (c[i] == '.') {
                b.append(c[i]);
            }
            else {
                f.setText(b.toString());
                break;
            }
        }

        checkOK();
    }

    public void valueChanged(ListSelectionEvent lse) {
        // Runs on each selection change, so the combine choice and the run button follow the
        // current selection.
        if (dataList.getSelectedIndices().length <=2) {
            combineType.setEnabled(false);
        }
        else {
            combineType.setEnabled(true);
        }

        checkOK();
    }

    /**
     * Called on the new thread started from actionPerformed.
     */
    public void run() {
        makeProbeList();
        // The checks in makeProbeList return early, so the progress dialog is closed here too.
        progressDialog.processingFinished();
    }

}
