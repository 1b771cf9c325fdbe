/*
 * Maintains the list of known server instances cached through CacheUtils under "serverList".
 * Lookups scan the list for a matching server ID. Saves either replace the matching entry in place
 * or append a new one, then write the whole list back. saveCurrentServerInstance stores whichever
 * instance the NativeApplication currently holds.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.content.Context;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.bean.ServerInstance;

import java.util.ArrayList;
import java.util.List;

public class ServerInstanceUtils {
    
    public static List<ServerInstance> getServerInstanceList(Context context){
        // Unchecked cast of whatever CacheUtils holds under the key; the methods below treat a
        // null result as no list.
        return (List<ServerInstance>) CacheUtils.getObject(context, "serverList");
    }
    
    public static void saveServerInstanceList(Context context,List<ServerInstance> serverInstanceList){
        CacheUtils.saveObj(context, "serverList", serverInstanceList);
    }

    /**
     * 获取服务器实例
     * @param serverID 服务实例ID
     */
    public static ServerInstance getServerInstance(Context context,
            String serverID) {
        List<ServerInstance> serverList = getServerInstanceList(context);
        ServerInstance serverInstance = null;
        if (null != serverList && serverList.size() > 0) {
            for (int i = 0; i < serverList.size(); i++) {
                // serverID must be non-null because equals is called on it; the first match wins,
                // and null is returned when nothing matches or no list is cached.
                if (serverID.equals(serverList.get(i).getServerID())) {
                    serverInstance = serverList.get(i);
                    break;
                } else {                   
                    continue;
                }
            }
        }
        return serverInstance;
    }
    
    /**
     * 保存当前服务实例
     */
    public static void saveCurrentServerInstance(Context context){
        ServerInstance serverInstance = ((NativeApplication)context.getApplicationContext()).getServerInstance();
        saveServerInstance(context, serverInstance);
    }
    
    public static void saveServerInstance(Context context,
            ServerInstance serverInstance) {
        String serverID = serverInstance.getServerID();
        List<ServerInstance> serverList = getServerInstanceList(context);
        if (null != serverList) {
            for (int i = 0; i < serverList.size(); i++) {
                if (serverID.equals(serverList.get(i).getServerID())) {
                    // Removing and then adding at the same index keeps the entry's position, so
                    // list order reflects when an ID was first saved.
                    serverList.remove(i);
                    serverList.add(i, serverInstance);
                    saveServerInstanceList(context, serverList);
                    return;
                }
            }
            serverList.add(serverInstance);
            
        } else {
            // With no cached list, a new one holding just this instance is created and saved.
            serverList = new ArrayList<ServerInstance>();
            serverList.add(serverInstance);            
        }
        saveServerInstanceList(context, serverList);
    }

}
