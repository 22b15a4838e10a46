/*
 * Keeps one shared dialog for editing a FilterSet's agency-name and endpoint-icon rules.
 * getInstance creates it lazily and updates its parent and modality. showDialog resets the pane,
 * loads any existing criteria into it, shows the dialog and, unless it was cancelled, rebuilds a
 * new FilterSet from the pane's selections. Cancellation is true if the window was closed or if
 * the pane reports it.
 */
package net.rendara.ims.client.iws.ui.dialog;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.model.filter.Criterion;
import net.dalnovan.ims.client.model.filter.CriterionOperator;
import net.dalnovan.ims.client.model.filter.CriterionType;
import net.dalnovan.ims.client.model.filter.FilterSet;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.ui.pane.FilterRuleBuilderPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class FilterRuleBuilderDialog shows a dialog for building agency name and service type filter rules.
 */
@SuppressWarnings("serial")
public class FilterRuleBuilderDialog extends JDialog {

    private static Log logger = LogFactory.getLog(FilterRuleBuilderDialog.class);

    /** The parent. */
    private JFrame parent;

    /** The trigger EP list. */
    private String triggerEPList;

    /** The filter rule builder pane. */
    private FilterRuleBuilderPane filterRuleBuilderPane;

    /** The is canceled. */
    private boolean isCanceled;

    /** The instance. */
    private static FilterRuleBuilderDialog instance;

    /**
     * Instantiates a new filter rule builder dialog.
     * 
     * @param parent
     *            the parent
     */
    private FilterRuleBuilderDialog(JFrame parent) {
        super(parent);
        this.parent = parent;
        initComponents();
    }

    /**
     * Gets the single instance of FilterRuleBuilderDialog.
     * 
     * @param parent
     *            the parent
     * @param modal
     *            the modal
     * @return single instance of FilterRuleBuilderDialog
     */
    public static FilterRuleBuilderDialog getInstance(JFrame parent, boolean modal) {

        if (instance == null) {
            instance = new FilterRuleBuilderDialog(parent);
        }
        // Only this field changes. The dialog's window owner stays the frame passed on the first
        // call, because Swing fixes the owner at construction.
        instance.parent = parent;
        instance.setModal(modal);

        return instance;
    }

    /**
     * Show dialog.
     * 
     * @param criteria
     *            the criteria
     * @param triggerEndpointList
     *            the trigger endpoint list
     * @return the filter set
     */
    public FilterSet showDialog(FilterSet criteria, String triggerEndpointList) {
        // Defaults to the caller's set, so a cancelled dialog returns the input unchanged, which
        // may be null.
        FilterSet ret = criteria;
        triggerEPList = triggerEndpointList;
        // Must be cleared on each show, because the reused instance still holds the flag from the
        // previous close.
        isCanceled = false;

        // reset the data in the pane
        filterRuleBuilderPane.resetData();
        if (criteria != null) {
            populateRules(criteria);
        }

        // Produces a title such as <filter title> <search tab> "EP1", where EP1 is the trigger
        // endpoint list.
        StringBuilder builder = new StringBuilder();
        builder.append(I18NUtils.getString("ui.dialog.filter.title")).append(" ");
        builder.append(I18NUtils.getString("ui.mainFrame.tab.search")).append(" \"");
        builder.append(triggerEndpointList).append("\"");
        setTitle(builder.toString());

        setLocationRelativeTo(getParent());
        // The code after this reads the user's result. That only works when the dialog is modal,
        // because only then does setVisible block until it closes. A non-modal dialog returns at
        // once and the pane's current state is read immediately.
        setVisible(true);

        // check whether is canceled
        if (!isCanceled()) {
            ret = retrieveRules();
        }

        return ret;
    }

    /**
     * Checks if is canceled.
     * 
     * @return true, if is canceled
     */
    public boolean isCanceled() {
        // Two sources of cancellation: closing the window sets the local flag, and the pane keeps
        // its own state, presumably for its own cancel control.
        return (isCanceled ? true : filterRuleBuilderPane.isCanceled());
    }

    /**
     * Populate rules.
     * 
     * @param filters
     *            the filters
     */
    private void populateRules(FilterSet filters) {

        List<String> nameList = new ArrayList<String>();
        List<String> iconList = new ArrayList<String>();

        // Collects the flattened values first, so each filter section is enabled exactly when at
        // least one matching criterion exists.
        populateRules(filters, nameList, iconList);

        if (!nameList.isEmpty()) {
            filterRuleBuilderPane.setAgencyNameFilter(nameList);
            filterRuleBuilderPane.setEnableAgnecyFilter(true);
        } else {
            filterRuleBuilderPane.setEnableAgnecyFilter(false);
        }

        if (!iconList.isEmpty()) {
            filterRuleBuilderPane.setSelectedServiceIndex(iconList);
            filterRuleBuilderPane.setEnableServiceTypeFilter(true);
        } else {
            filterRuleBuilderPane.setEnableServiceTypeFilter(false);
        }
    }

    /**
     * Populate rules.
     * 
     * @param filters
     *            the filters
     * @param nameList
     *            the name list
     * @param iconList
     *            the icon list
     */
    private void populateRules(FilterSet filters, List<String> nameList, List<String> iconList) {
        // Walks nested CRITERION_GROUP sets recursively, so rules in sub-groups at any depth end
        // up in the same flat lists. Criteria of any other type are ignored. For example, a set
        // holding an AgencyName group with agencies A and B, plus a ServiceType group with icon 3,
        // yields names [A, B] and icons [3].
        List<Criterion> list = filters.getCriteria();
        for (Criterion criterion : list) {
            if (CriterionType.CRITERION_GROUP == criterion.getType()) {
                FilterSet criteria = (FilterSet) criterion;
                populateRules(criteria, nameList, iconList);
            } else if (CriterionType.ENDPOINT_AGENCY == criterion.getType()) {
                nameList.add(criterion.getValue().toString());
            } else if (CriterionType.ENDPOINT_ICON == criterion.getType()) {
                iconList.add(criterion.getValue().toString());
            }
        }
    }

    /**
     * Retrieve rules.
     * 
     * @return the filter set
     */
    private FilterSet retrieveRules() {
        // The result is named after the trigger list and holds up to two child sets. AgencyName
        // joins its entries with or, and ServiceType joins its entries with or. A set with no
        // entries is left out, so with both sections disabled the returned FilterSet is empty.
        FilterSet ret = new FilterSet(triggerEPList);
        FilterSet agencyNameFilterSet = new FilterSet("AgencyName");
        FilterSet serviceTypeFilterSet = new FilterSet("ServiceType");

        try {
            if (filterRuleBuilderPane.isAgencyNameEnable()) {
                List<String> nameList = filterRuleBuilderPane.getAgencyNameFilter();
                for (String str : nameList) {

                    Criterion criterion = new Criterion(CriterionType.ENDPOINT_AGENCY, CriterionOperator.equal, str);
                    // Each selected agency adds one equality criterion. The or operator means any
                    // single listed agency matches within this group.
                    agencyNameFilterSet.add(criterion, CriterionOperator.or);
                }
            }

            // check whether there was something in there
            if (agencyNameFilterSet.getCriteriaCount() > 0) {
                ret.add(agencyNameFilterSet);
            }

            if (filterRuleBuilderPane.isServiceTypeEnable()) {
                List<String> indexList = filterRuleBuilderPane.getSelectedServiceIndex();
                for (String str : indexList) {
                    // Service types are stored as the index strings returned by the pane.
                    // populateRules feeds those same strings back through setSelectedServiceIndex.
                    Criterion criterion = new Criterion(CriterionType.ENDPOINT_ICON, CriterionOperator.equal, str);
                    serviceTypeFilterSet.add(criterion, CriterionOperator.or);
                }
            }

            if (serviceTypeFilterSet.getCriteriaCount() > 0) {
                ret.add(serviceTypeFilterSet);
            }

        } catch (InvalidArgumentException e) {
            logger.error("", e);
        }
        return ret;
    }

    /**
     * Inits the components.
     */
    private void initComponents() {

        filterRuleBuilderPane = new FilterRuleBuilderPane(this);

        // Closing disposes the window, but the singleton is kept. Showing it again later
        // re-creates its native resources.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        setMinimumSize(new Dimension(300, 500));

        setContentPane(filterRuleBuilderPane);
        // Pressing Enter anywhere in the dialog activates the pane's OK button.
        getRootPane().setDefaultButton(filterRuleBuilderPane.getOkButton());
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Runs before DISPOSE_ON_CLOSE takes effect, so showDialog sees isCanceled set
                // once setVisible returns.
                windowCloseOpertion();
            }
        });
        pack();
    }

    /**
     * Window close opertion.
     */
    private void windowCloseOpertion() {
        // mark the dialog as canceled
        isCanceled = true;
    }

    /**
     * The main method.
     * 
     * @param args
     *            the arguments
     */
    public static void main(String args[]) {

        new IwsImages(FilterRuleBuilderDialog.class);
        // Opens the dialog on the event thread as a standalone preview, and exits the program when
        // its window is closed.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                FilterRuleBuilderDialog dialog = FilterRuleBuilderDialog.getInstance(new JFrame(), true);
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
}
