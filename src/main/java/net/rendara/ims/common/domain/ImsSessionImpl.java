/*
 * Implements the session as a factory. createIMS and createSrnObject each build an object, set its
 * id and store this session in its fMyBossSession field. IMSImpl then copies that field into every
 * incident and agency it creates, so one session reference reaches the whole tree built from an
 * IMS. getSubSystemState always reports Start.
 */
package net.rendara.ims.common.domain;

import com.codac.gri.common.BossStateEnu;

import java.util.ArrayList;

//----------------------------------------------------------------------------
public class ImsSessionImpl implements ImsSession, ImsSessionPvtIface
{
    ArrayList m__Elements;

    public ImsSessionImpl()
    {
    }
    
    public BossStateEnu getSubSystemState()
    {
        // Returns Start on every call, whatever else has been called on the session.
        return BossStateEnu.Start;
    }

    public void initialize(String instanceId)
    {
        
    }
    
    public void finalize()    
    {
        
    }
    
    public void startTransaction()
    {
        
    }
    
    public void commitTransaction()
    {
        
    }
    
    public void abortTransaction()
    {
        
    }
    
    public String getUniqueId()
    {
        return "12345";
    }
    //------------------------------------------------------------------------
    public IMS createIMS(int newId)
    {
        IMS newIms = null;
        ImsSession boss = this;
        
//---------------boss create ------------------------------------------------
        {
            IMSImpl myNewIms = new IMSImpl();
            myNewIms.setId(newId);
            // Binding the session here is what IMSImpl's create methods pass on to its incidents
            // and agencies.
            myNewIms.fMyBossSession = boss;
//---------------boss create ------------------------------------------------
            newIms = myNewIms;
        }
        return newIms;

    }

    public SrnObject createSrnObject(int newId)
    {
        SrnObject newObject = null;
        ImsSession boss = this;
        
//---------------boss create ------------------------------------------------
        {
            SrnObjectImpl myNewObject = new SrnObjectImpl();
            myNewObject.setId(newId);
            // Same binding as createIMS, for a plain SrnObjectImpl.
            myNewObject.fMyBossSession = boss;
//---------------boss create ------------------------------------------------
            newObject = myNewObject;
        }
        return newObject;

    }

//------------------------------------------------------------------------

}

//----------------------------------------------------------------------------
