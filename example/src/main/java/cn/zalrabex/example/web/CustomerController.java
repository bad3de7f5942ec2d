package cn.zalrabex.example.web;

import cn.zalrabex.example.domain.Customer;
import cn.zalrabex.example.service.CustomerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/customers")
public class CustomerController {

    @Autowired
    CustomerService customerService;

    @PostMapping
    public Customer create(@RequestBody Customer customer) {
        // The boolean result is ignored; create sets a random UUID on this same object when no id
        // was sent, so returning the argument hands the caller the new id.
        customerService.create(customer);
        return customer;
    }

    @GetMapping("/{id}")
    public Customer get(@PathVariable("id") String id) {
        // Only the id is set here; get fills the name into this object and throws when the id is
        // unknown, so an unknown id ends as an exception, not a not-found reply.
        Customer customer = new Customer();
        customer.setId(id);
        return customerService.get(customer);
    }
}
