package cn.zalrabex.example.service;

import cn.zalrabex.example.domain.Customer;
import cn.zalrabex.util.command.ExecutionCmd;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Service;

/**
 * 客户服务：记录保存在内存中。The pointcut matches its methods, so calls through its proxy run
 * as actions of the entity runtime.
 */
@Service
public class CustomerService {

    private final Map<String, String> names = Collections.synchronizedMap(new HashMap<>());

    /**
     * Registers the target itself (not the proxy) as the handler of the entity's commands.
     */
    @PostConstruct
    public void register() {
        ExecutionCmd.register("Customer", this);
    }

    public boolean create(Customer et) {
        if (et.getId() == null) {
            et.setId(UUID.randomUUID().toString());
        }
        names.put(et.getId(), et.getName());
        return true;
    }

    /**
     * Fills the given entity in place.
     */
    public Customer get(Customer et) {
        if (!names.containsKey(et.getId())) {
            throw new RuntimeException(String.format("客户[%1$s]不存在", et.getId()));
        }
        et.setName(names.get(et.getId()));
        return et;
    }
}
