/*
 * Gives access to VIP rows through VIPDao, scoping lookups and deletes to the email and locked
 * license read from CPref_ preferences. VIPDB_ assigns the pref and vipDao fields.
 */
package com.mireto.activity.db;

import com.mireto.activity.db.dao.VIPDao;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.VIP;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.CPref_;

import java.util.Collection;
import java.util.List;

public class VIPDB extends DB
{

    CPref_ pref;
    VIPDao vipDao;


    /**
     * Exceptions from the DAO are logged here rather than thrown to the caller.
     */
    public void insert(Collection<VIP> vips) {
        try{
            vipDao.insert(vips);
        }
        catch (Exception e) {
            AppLogger.error("Error occurred in inserting VIPs", e);
        }

    }

    public String getVipMessage(Lead currentLead) {
        return this.vipDao.getVipMessage(pref.email().get(), pref.lockedLicense().get(), currentLead);
    }

    public int getCount(Lead  lead){
        return vipDao.getCount(lead);
    }

    public void delete() {
        this.vipDao.delete(pref.email().get(), pref.lockedLicense().get());
    }

    /**
     * Removes every VIP row whatever its email or license. It returns the number of rows deleted,
     * or 0 when the delete throws.
     */
    public int deleteAll(){
        int vips = 0;

        try {
            vips = vipDao.deleteBuilder().delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vips;
    }

    public List<VIP> find(){
        return vipDao.find(pref.email().get(), pref.lockedLicense().get());
    }

}
