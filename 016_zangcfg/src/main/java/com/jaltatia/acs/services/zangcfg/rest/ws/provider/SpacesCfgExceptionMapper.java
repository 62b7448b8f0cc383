package com.jaltatia.acs.services.zangcfg.rest.ws.provider;

import com.jaltatia.acs.exceptions.ServiceExceptionMapper;

import javax.ws.rs.ext.Provider;

/**
 * The concrete work happens in ServiceExceptionMapper, therefore this
 * class is only annotated as a jax-rs provider.
 *
 */
@Provider
public class SpacesCfgExceptionMapper extends ServiceExceptionMapper {

}
