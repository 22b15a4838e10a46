/*
 * Holds a console operator's alias, user name, password, owning agency and a set of interop group
 * links, and keeps both ends of each association in step. The public mutators (setAgency,
 * addToInteropGroupLinks, removeFromInteropGroupLinks) check their input, then call pvt* methods
 * on this object and on the other object so each side updates its own field or set. The pvt*
 * methods shown here change only local state and skip those checks. getInteropGroupLinks returns a
 * copy, so a caller can change the links only through the mutators.
 */
package net.rendara.ims.common.domain;

import java.util.HashSet;
import java.util.Set;

//----------------------------------------------------------------------------
public class ConsoleOperatorImpl extends SrnObjectImpl implements ConsoleOperator, ConsoleOperatorPvtIface
{
    
    String alias;
    String userName;
    String password;
    Agency agency = null;
    /**
     * Raw set of InteropGroupLink objects; the add and remove methods keep each member's
     * getConsoleOperator pointing back at this operator.
     */
    Set interopGroupLinks = new HashSet();

    public ConsoleOperatorImpl()
    {
    }
    
    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String newValue)
    {
        this.alias = newValue;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String newValue)
    {
        this.userName = newValue;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String newValue)
    {
        this.password = newValue;
    }

    public Agency getAgency()
    {
        return agency;
    }

    /**
     * Moves this operator from its current agency to newTarget and fixes both agencies' operator
     * sets. It throws a RuntimeException when no agency is set yet, so an operator without an
     * agency can only be linked through pvtSetAgency.
     */
    public void setAgency(Agency newTarget)
    {
        Agency myOldParent = getAgency();
        if (myOldParent == null) {
            throw new RuntimeException("Child is not in association with a parent");
        }
        ConsoleOperator source = this; 
        // The old agency is captured before pvtNullifyAgency clears the field; taken afterwards it
        // would be null and the removal call would fail.
        AgencyPvtIface pvtTargetIface = (AgencyPvtIface) agency;
        
        pvtNullifyAgency();
        pvtTargetIface.pvtRemoveFromConsoleOperators(source);
        
        pvtTargetIface = (AgencyPvtIface) newTarget;
        pvtSetAgency(newTarget);
        pvtTargetIface.pvtAddToConsoleOperators(source);
    }

    public void pvtSetAgency(Agency newTarget)
    {
        this.agency = newTarget;
    }

    public void pvtNullifyAgency()
    {
        this.agency = (Agency) null;
    }

    public void pvtDeleteChildOfAgency()
    {
        deleteThis();
    }

    public void deleteThis()
    {
    }
    
    public Set getInteropGroupLinks()
    {
        return new HashSet(interopGroupLinks);
    }

    /**
     * Attaches a link to this operator on both sides, rejecting null and any link already in this
     * set. A link held by another operator is detached there first, which keeps one operator per
     * link: if link L belongs to A and B.addToInteropGroupLinks(L) runs, L leaves A's set and its
     * operator is cleared, then L joins B's set and points at B.
     */
    public void addToInteropGroupLinks(InteropGroupLink newTarget)
    {
        if (newTarget == null) {
            throw new RuntimeException("New target is null, use Nullify instead");
        }
        ConsoleOperator source = this; 
        ConsoleOperatorPvtIface pvtSource = (ConsoleOperatorPvtIface) this;
        InteropGroupLink target = newTarget;
        InteropGroupLinkPvtIface pvtTarget = (InteropGroupLinkPvtIface) newTarget;
        
        boolean isLinked = pvtMvValidateIsInReprInteropGroupLinks(target);
        if (isLinked) {
            throw new RuntimeException("Instance is already in association");
        }
        
        ConsoleOperator oldSource = target.getConsoleOperator();
        if (oldSource != null) {
            ConsoleOperatorPvtIface oldSourcePvt = (ConsoleOperatorPvtIface) oldSource;
            oldSourcePvt.pvtRemoveFromInteropGroupLinks(target);
            pvtTarget.pvtNullifyConsoleOperator();
        }  
        pvtSource.pvtAddToInteropGroupLinks(target);
        pvtTarget.pvtSetConsoleOperator(source);        
    }

    /**
     * Detaches a link only if it is in this set, and otherwise throws a RuntimeException. It
     * clears both this set's entry and the link's operator reference.
     */
    public void removeFromInteropGroupLinks(InteropGroupLink targetToRemove)
    {
        if (targetToRemove == null) {
            throw new RuntimeException("Input is null, use Nullify instead of Set");
        }
        ConsoleOperator source = this;
        ConsoleOperatorPvtIface pvtSource = (ConsoleOperatorPvtIface) this;
        InteropGroupLink target = targetToRemove;
        InteropGroupLinkPvtIface pvtTarget = (InteropGroupLinkPvtIface) targetToRemove;
        
        boolean isLinked = pvtMvValidateIsInReprInteropGroupLinks(target);
        if (!isLinked) {
            throw new RuntimeException("Instance not in association");
        }

        pvtSource.pvtRemoveFromInteropGroupLinks(target);
        pvtTarget.pvtNullifyConsoleOperator();
    }

    /**
     * Membership relies on HashSet.contains, so it follows the link's equals and hashCode.
     */
    public boolean pvtMvValidateIsInReprInteropGroupLinks(InteropGroupLink newTarget)
    {
        return interopGroupLinks.contains(newTarget);
    }

    public void pvtAddToInteropGroupLinks(InteropGroupLink newTarget)
    {
        interopGroupLinks.add(newTarget);
    }

    public void pvtRemoveFromInteropGroupLinks(InteropGroupLink targetToRemove)
    {
        interopGroupLinks.remove(targetToRemove);
    }

    /**
     * Makes the given set the backing set as is; no back-references on its links are set or
     * checked.
     */
    public void setInteropGroupLinks(Set newTarget)
    {
        interopGroupLinks = newTarget;
    }

}

//----------------------------------------------------------------------------
