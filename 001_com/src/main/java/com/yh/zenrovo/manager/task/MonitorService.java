/*
 * Reports task status to a monitoring server and keeps the list of tokens this node may report
 * under. pushTaskStatus posts asynchronously on a fixed thread pool. A create call must carry a
 * token found in the list from loadTokens, and that token is stored in a shared field that later
 * update calls reuse. loadTokens reads the list from the cache and fetches it from the server
 * through fetchTokens when the entry is missing or the refresh flag is set. addToken and
 * removeToken edit the cached list and write it back.
 */
package com.yh.zenrovo.manager.task;

import com.yh.zenrovo.m1.cache.CacheData;
import com.yh.zenrovo.m1.cache.CacheService;
import com.yh.zenrovo.dto.ApiResponse;
import com.yh.zenrovo.dto.TaskLog;
import com.yh.zenrovo.common.util.DocumentUtil;
import com.yh.zenrovo.common.util.ErrorLog;
import com.yh.zenrovo.engine.service.RestClientService;
import com.yh.zenrovo.manager.core.ConfigStore;
import com.yh.zenrovo.manager.core.ProcessService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class MonitorService {

    @Autowired
    ProcessService processService;

    @Autowired
    CacheService dataStore;

    @Autowired
    RestClientService restClient;

    @Value("${monitor.host:http://127.0.0.1:9020/}")
    private String monitorHost;

    @Value("${monitor.create:report/task/create}")
    private String createPath;

    @Value("${monitor.update:report/task/update}")
    private String updatePath;

    @Value("${monitor.token:report/token/}")
    private String tokenPath;

    @Value("${manager.isMonitor:false}")
    private boolean monitorEnabled;

    @Value("${manager.isUpDateToken:true}")
    private boolean updateTokenEnabled;

    @Value("${manager.nodeId}")
    private String nodeId;


    public static final String TOKEN_ID_KEY="tokenID";

    private String token;

    /**
     * Pool size is one more than DocumentUtil.threadCount; posts queue when all threads are busy.
     */
    ExecutorService executor = Executors.newFixedThreadPool(DocumentUtil.threadCount+1);

    public void pushTaskStatus(TaskLog taskLog, boolean isCreate) {
        if(!this.monitorEnabled){
            return;
        }
        // Runs off the caller's thread, so validation failures and HTTP errors below are only
        // logged and never reach the caller.
        executor.execute(()->{
            // 首先检查token在集合中
            if (isCreate) {
                List<String> tokens = loadTokens();
                if (tokens == null || !tokens.contains(taskLog.getToken())) {
                    ErrorLog.error("未查询到这个token");
                    return;
                }
                // The last successful create wins; an update that runs before any create finds
                // this field blank and is dropped.
                this.token = taskLog.getToken();
            }
            if (StringUtils.isBlank(this.token)) {
                ErrorLog.error("token为null");
                return;
            }
            if (StringUtils.isBlank(this.nodeId)) {
                ErrorLog.error("nodeID为null");
                return;
            }
            taskLog.setNodeId(this.nodeId);
            String url = this.monitorHost + (isCreate ? this.createPath : this.updatePath);
            try {
                ApiResponse response = restClient.post(url, taskLog, ApiResponse.class);
                if(response!=null)
                    ErrorLog.info(response.getMessage()+":"+response.getValue());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

    }


    /**
     * Fetches the comma-separated token list for this node and caches it under TOKEN_ID_KEY.
     * Returns null on a non-"0" code or on any exception, which is printed.
     */
    public List<String> fetchTokens(){
        try {
            ApiResponse response = restClient.get(this.monitorHost + this.tokenPath + this.nodeId, ApiResponse.class);
            if("0".equals(response.getCode())){
                String tokenString=response.getValue();
                // Copying into an ArrayList makes the list growable, since Arrays.asList is
                // fixed-size and addToken/removeToken mutate it; e.g. the value "a,b" gives [a,
                // b].
                List<String> tokenList = new ArrayList<>(Arrays.asList(tokenString.split(",")));
                dataStore.set(new CacheData(TOKEN_ID_KEY, tokenList));
                return tokenList;
            }else{
                ErrorLog.error(response.getValue());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
        // Also records the id under the same key the field is injected from.
        ConfigStore.set("manager.nodeId",nodeId);
    }

    /**
     * Throws IllegalStateException if the token list could not be loaded, since loadTokens may
     * return null.
     */
    public void addToken(String token){
        List<String> tokens = loadTokens();
        if (tokens == null) {
            throw new IllegalStateException("token list could not be loaded");
        }
        // A token already present is added again; no duplicate check is made.
        tokens.add(token);
        dataStore.update(new CacheData(TOKEN_ID_KEY, tokens));
    }


    public void removeToken(String token){
        List<String> tokens = loadTokens();
        if (tokens == null) {
            throw new IllegalStateException("token list could not be loaded");
        }
        // Removes only the first equal entry; an absent token leaves the list unchanged, but the
        // list is still written back.
        tokens.remove(token);
        dataStore.update(new CacheData(TOKEN_ID_KEY, tokens));

    }


    private List<String> loadTokens() {
        List<String> tokens;
        CacheData cacheData = dataStore.get(TOKEN_ID_KEY);
        // updateTokenEnabled starts true by default, so the first call fetches from the server
        // once. The flag is cleared even if the fetch returns null, and after that a missing cache
        // entry still triggers a refetch.
        if (cacheData == null || cacheData.getObject() == null||updateTokenEnabled) {
            tokens = fetchTokens();
            updateTokenEnabled=false;
        } else {
            tokens = (List<String>) cacheData.getObject();
        }
        return tokens;
    }
}
